/*
 * Holds one grid entry for the home page, a category id, a name and an icon address. All three are
 * text and null until set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:首页九宫格（信息类目入口）
 */
public class JiuGongGeBean {

    /*类目ID*/
    private String typeid;
    /*类目名称*/
    private String name;
    /*图标地址*/
    private String iconImg;

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String typeid) {
        this.typeid = typeid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the icon address as stored; nothing here loads or checks it.
     */
    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }
}
