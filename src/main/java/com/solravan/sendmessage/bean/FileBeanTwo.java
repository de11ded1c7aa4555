/*
 * Holds one picture or video entry of a message detail, as an id and an address. Both are text and
 * null until set.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:信息详情中的一张图片或视频
 */
public class FileBeanTwo {

    /*文件ID*/
    private String imgId;
    /*文件地址*/
    private String imgUrl;

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
