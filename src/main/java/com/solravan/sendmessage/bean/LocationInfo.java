/*
 * Holds one place in a map point-picking list: its name, detailed address, province-city-district
 * text, district, area code, latitude and longitude, plus a selection flag used only by the UI.
 * Every member is a plain field with a getter and setter and no checks or derived values, so
 * strings stay null and coordinates stay 0.0 until they are set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:地图选点列表中的一个地点
 */
public class LocationInfo {

    /*名称*/
    private String title;
    /*详细地址*/
    private String address;
    /*省市区*/
    private String allAddress;
    /*市区*/
    private String qu;
    /*区域编码*/
    private String adCode;
    /*纬度*/
    private double latitude;
    /*经度*/
    private double lonTitude;
    /*选中状态 为了UI*/
    private boolean select;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAllAddress() {
        return allAddress;
    }

    public void setAllAddress(String allAddress) {
        this.allAddress = allAddress;
    }

    public String getQu() {
        return qu;
    }

    public void setQu(String qu) {
        this.qu = qu;
    }

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLonTitude() {
        return lonTitude;
    }

    public void setLonTitude(double lonTitude) {
        this.lonTitude = lonTitude;
    }

    public boolean isSelect() {
        return select;
    }

    /**
     * Setting this flag does not clear it on any other LocationInfo, so a list that keeps one
     * chosen place must reset the others itself.
     */
    public void setSelect(boolean select) {
        this.select = select;
    }
}
