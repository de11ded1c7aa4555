/*
 * Holds one category's id and name plus a select flag for the UI. The flag is false until set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:信息类目
 */
public class CatogryInfoBean {

    /*类目ID*/
    private String typeid;
    /*类目名称*/
    private String name;
    /*选中状态 为了UI*/
    private boolean select;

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

    public boolean isSelect() {
        return select;
    }

    /**
     * Sets only this bean's flag; no other bean in a list is cleared, so single-choice behaviour
     * is up to the caller.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
