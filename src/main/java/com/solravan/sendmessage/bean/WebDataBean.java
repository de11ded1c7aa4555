/*
 * Wraps a single HTML string for a help or agreement page, with a getter and setter.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:帮助、协议等页面内容
 */
public class WebDataBean {

    /*页面 HTML*/
    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
