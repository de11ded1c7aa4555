/*
 * Holds one message's full detail: the poster's profile fields, the content and contact details,
 * the place and category, times, distance and comment count, a pinned flag, and two lists for
 * media and first-page comments. Every scalar field is a String except the pinned flag. Nothing is
 * parsed, validated or derived here. Each getter returns exactly what was last set, or null, or
 * false for the flag.
 */
package com.solravan.sendmessage.bean;

import java.util.List;

/**
 * Desc:信息详情
 */
public class HealthyRegimen {

    /*信息ID*/
    private String id;
    /*发布用户昵称*/
    private String releaseUsernick;
    /*发布用户头像*/
    private String releaseUserHeadPortrait;
    /*发布用户个性签名*/
    private String personalizedSignature;
    /*信息内容*/
    private String smsContent;
    /*联系电话*/
    private String contactPhone;
    /*发布地址*/
    private String releaseAddress;
    /*所在地区*/
    private String regionName;
    /*经度*/
    private String longitudeStr;
    /*纬度*/
    private String latitudeStr;
    /*类目ID*/
    private String articleCategoryId;
    /*类目名称*/
    private String articleCategoryName;
    /*发布时间*/
    private String releaseTime;
    /*创建时间*/
    private String createTime;
    /*与发布者的距离*/
    private String lookUserToReleaseUserDistance;
    /*评论数*/
    private String allCommentCount;
    /*是否置顶*/
    private boolean toppingIsNo;
    /*图片/视频*/
    private List<FileBeanTwo> imgUrlList;
    /*评论（第一页）*/
    private List<Comments> commentList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReleaseUsernick() {
        return releaseUsernick;
    }

    public void setReleaseUsernick(String releaseUsernick) {
        this.releaseUsernick = releaseUsernick;
    }

    public String getReleaseUserHeadPortrait() {
        return releaseUserHeadPortrait;
    }

    public void setReleaseUserHeadPortrait(String releaseUserHeadPortrait) {
        this.releaseUserHeadPortrait = releaseUserHeadPortrait;
    }

    public String getPersonalizedSignature() {
        return personalizedSignature;
    }

    public void setPersonalizedSignature(String personalizedSignature) {
        this.personalizedSignature = personalizedSignature;
    }

    public String getSmsContent() {
        return smsContent;
    }

    public void setSmsContent(String smsContent) {
        this.smsContent = smsContent;
    }

    public String getContactPhone() {
        return contactPhone;
    }

    public void setContactPhone(String contactPhone) {
        this.contactPhone = contactPhone;
    }

    public String getReleaseAddress() {
        return releaseAddress;
    }

    public void setReleaseAddress(String releaseAddress) {
        this.releaseAddress = releaseAddress;
    }

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
    }

    /**
     * The longitude is text; a caller that needs a number must parse it and handle null or
     * malformed values itself.
     */
    public String getLongitudeStr() {
        return longitudeStr;
    }

    public void setLongitudeStr(String longitudeStr) {
        this.longitudeStr = longitudeStr;
    }

    /**
     * Like the longitude, the latitude is text and is not parsed or range-checked here.
     */
    public String getLatitudeStr() {
        return latitudeStr;
    }

    public void setLatitudeStr(String latitudeStr) {
        this.latitudeStr = latitudeStr;
    }

    public String getArticleCategoryId() {
        return articleCategoryId;
    }

    public void setArticleCategoryId(String articleCategoryId) {
        this.articleCategoryId = articleCategoryId;
    }

    public String getArticleCategoryName() {
        return articleCategoryName;
    }

    public void setArticleCategoryName(String articleCategoryName) {
        this.articleCategoryName = articleCategoryName;
    }

    public String getReleaseTime() {
        return releaseTime;
    }

    public void setReleaseTime(String releaseTime) {
        this.releaseTime = releaseTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    /**
     * The distance is stored as text as given, so any unit or format comes with the value itself.
     */
    public String getLookUserToReleaseUserDistance() {
        return lookUserToReleaseUserDistance;
    }

    public void setLookUserToReleaseUserDistance(String lookUserToReleaseUserDistance) {
        this.lookUserToReleaseUserDistance = lookUserToReleaseUserDistance;
    }

    /**
     * The comment count is text, not a number, so comparing or adding to it needs parsing by the
     * caller.
     */
    public String getAllCommentCount() {
        return allCommentCount;
    }

    public void setAllCommentCount(String allCommentCount) {
        this.allCommentCount = allCommentCount;
    }

    /**
     * A primitive boolean, so the value is false when never set.
     */
    public boolean isToppingIsNo() {
        return toppingIsNo;
    }

    public void setToppingIsNo(boolean toppingIsNo) {
        this.toppingIsNo = toppingIsNo;
    }

    /**
     * Returns the stored list itself rather than a copy, so changes made through it change this
     * bean, and the result is null when never set.
     */
    public List<FileBeanTwo> getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(List<FileBeanTwo> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    /**
     * Like the media list, this returns the stored list by reference and is null until set. Per
     * the field note it covers only the first page of comments, while allCommentCount may be
     * larger.
     */
    public List<Comments> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<Comments> commentList) {
        this.commentList = commentList;
    }
}
