/*
 * Immutable pair of an event type index and a code, both fixed in the constructor.
 */
package com.solravan.sendmessage.util.event;

/**
 * 事件：index 说明事件类型（1000 = 微信授权登录返回），code 为微信返回的授权码
 */
public class ShowGuidEvent {

    private final int index;
    private final String code;

    public ShowGuidEvent(int index, String code) {
        this.index = index;
        this.code = code;
    }

    public int getIndex() {
        return index;
    }

    public String getCode() {
        return code;
    }
}
