/*
 * Describes one entry in a permission-management list: a title, a description and whether it is
 * open, each kept as a plain field with a getter and setter and no checks.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:权限管理中的一项权限
 */
public class QuanXianBean {

    /*权限名称*/
    private String title;
    /*权限说明*/
    private String des;
    /*是否已开启*/
    private boolean open;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
