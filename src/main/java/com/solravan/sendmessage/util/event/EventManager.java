/*
 * Holds one app-wide EventBus, which init creates once through a factory. register and unregister
 * do nothing until init has run.
 */
package com.solravan.sendmessage.util.event;

import org.greenrobot.eventbus.EventBus;

/**
 * 事件管理：注册的对象中带 @Subscribe 的方法接收事件
 */
public class EventManager {

    private static EventBus eventBus;

    /*第一次调用时用工厂创建事件总线，之后的调用不再创建*/
    public static synchronized void init(Factory factory) {
        if (eventBus == null) {
            eventBus = factory.create().build();
        }
    }

    public static void register(Object subscriber) {
        // The isRegistered check makes a repeated register harmless; EventBus itself throws on a
        // double registration.
        if (eventBus != null && !eventBus.isRegistered(subscriber)) {
            eventBus.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        if (eventBus != null && eventBus.isRegistered(subscriber)) {
            eventBus.unregister(subscriber);
        }
    }

    public interface Factory {
        EventBuilder create();
    }
}
