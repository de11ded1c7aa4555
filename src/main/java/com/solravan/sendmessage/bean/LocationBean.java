/*
 * Holds one province, city or district with its id, name and code as text, plus a select flag for
 * the UI. The flag is false until set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:省/市/区
 */
public class LocationBean {

    /*区域ID*/
    private String id;
    /*名称*/
    private String name;
    /*区域编码（adcode）*/
    private String code;
    /*选中状态 为了UI*/
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Changes only this bean. Clearing the other entries when one is chosen is left to the caller.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
