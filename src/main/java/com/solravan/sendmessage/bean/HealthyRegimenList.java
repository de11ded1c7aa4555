/*
 * Holds one message row for a list screen: poster fields, content, place, category, times,
 * distance, comment count, a pinned flag and media addresses. It also has two UI flags for whether
 * the content is expanded and whether it can expand. The class is Serializable and declares no
 * serialVersionUID, so the JVM derives one from the class shape. Adding, removing or retyping a
 * field then makes earlier serialized copies unreadable.
 */
package com.solravan.sendmessage.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Desc:信息列表中的一条信息
 */
public class HealthyRegimenList implements Serializable {

    /*信息ID*/
    private String id;
    /*发布用户ID*/
    private String releaseUserId;
    /*发布用户昵称*/
    private String releaseUsernick;
    /*发布用户头像*/
    private String releaseUserHeadPortrait;
    /*发布用户性别：MAN / WOMEN*/
    private String releaseUserSex;
    /*发布用户个性签名*/
    private String personalizedSignature;
    /*信息内容*/
    private String smsContent;
    /*联系电话*/
    private String contactPhone;
    /*所在地区*/
    private String regionName;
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
    /*图片/视频地址*/
    private ArrayList<String> imgUrlList;
    /*内容是否展开 为了UI*/
    private boolean show;
    /*内容是否超出三行 为了UI*/
    private boolean canZhankai;

    /**
     * Returns the stored id unchanged and null until set; this class keeps no other key.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getReleaseUserId() {
        return releaseUserId;
    }

    public void setReleaseUserId(String releaseUserId) {
        this.releaseUserId = releaseUserId;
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

    /**
     * Returns the raw text; the values MAN and WOMEN come from the field note and are not checked
     * here.
     */
    public String getReleaseUserSex() {
        return releaseUserSex;
    }

    public void setReleaseUserSex(String releaseUserSex) {
        this.releaseUserSex = releaseUserSex;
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

    public String getRegionName() {
        return regionName;
    }

    public void setRegionName(String regionName) {
        this.regionName = regionName;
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

    public String getLookUserToReleaseUserDistance() {
        return lookUserToReleaseUserDistance;
    }

    public void setLookUserToReleaseUserDistance(String lookUserToReleaseUserDistance) {
        this.lookUserToReleaseUserDistance = lookUserToReleaseUserDistance;
    }

    /**
     * The count is text, so the caller has to parse it before any arithmetic.
     */
    public String getAllCommentCount() {
        return allCommentCount;
    }

    public void setAllCommentCount(String allCommentCount) {
        this.allCommentCount = allCommentCount;
    }

    /**
     * A primitive flag, so it is false unless set.
     */
    public boolean isToppingIsNo() {
        return toppingIsNo;
    }

    public void setToppingIsNo(boolean toppingIsNo) {
        this.toppingIsNo = toppingIsNo;
    }

    /**
     * Returns the same ArrayList that was set, not a copy. Its element type String is
     * serializable, so the list travels with a serialized row.
     */
    public ArrayList<String> getImgUrlList() {
        return imgUrlList;
    }

    public void setImgUrlList(ArrayList<String> imgUrlList) {
        this.imgUrlList = imgUrlList;
    }

    /**
     * The flag is false by default, so a new row starts collapsed. It is an ordinary non-transient
     * field and is carried along when the row is serialized.
     */
    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /**
     * Like show, this UI flag defaults to false and is serialized with the row. Nothing here
     * computes it from the content length; a caller must set it.
     */
    public boolean isCanZhankai() {
        return canZhankai;
    }

    public void setCanZhankai(boolean canZhankai) {
        this.canZhankai = canZhankai;
    }
}
