/*
 * Describes one payment package: its id, name, measuring unit, numeric value and price in yuan,
 * all kept as Strings, plus a select flag that only holds UI state.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:支付套餐数据类型
 */
public class PaySelectBean {

    /**
     * 选中状态 为了UI
     */
    private boolean isSelect;

    /**
     * The flag starts false and changes only through setSelect, so whoever holds a list of
     * packages decides how many are selected at once.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
    /*套餐id*/
    private String id;

    /**
     * 计量单位
     */
    private String unitMeasure;
    /**
     * 价格元
     */
    private String priceMoneyYuan;
    /**
     * 数值
     */
    private String numericalValue;
    /**
     * 名称
     */
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUnitMeasure() {
        return unitMeasure;
    }

    public void setUnitMeasure(String unitMeasure) {
        this.unitMeasure = unitMeasure;
    }

    /**
     * The price is a String, so it needs parsing before any sum or comparison.
     */
    public String getPriceMoneyYuan() {
        return priceMoneyYuan;
    }

    public void setPriceMoneyYuan(String priceMoneyYuan) {
        this.priceMoneyYuan = priceMoneyYuan;
    }

    public String getNumericalValue() {
        return numericalValue;
    }

    public void setNumericalValue(String numericalValue) {
        this.numericalValue = numericalValue;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
