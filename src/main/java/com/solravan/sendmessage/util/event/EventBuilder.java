package com.solravan.sendmessage.util.event;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

/**
 * Builds the app's event bus (EventBus) and makes it the default one, so events posted with
 * EventBus.getDefault() reach the subscribers registered through EventManager.
 */
public class EventBuilder {

    public EventBuilder() {
    }

    public EventBus build() {
        try {
            return EventBus.builder()
                    .logNoSubscriberMessages(false)
                    .sendNoSubscriberEvent(false)
                    .installDefaultEventBus();
        } catch (EventBusException e) {
            // 默认 EventBus 已经创建过
            return EventBus.getDefault();
        }
    }
}
