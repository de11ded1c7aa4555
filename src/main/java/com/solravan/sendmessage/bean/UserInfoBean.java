/*
 * Holds a user's profile as strings: avatar address, nickname, sex, signature, a pinned-post count
 * and how many minutes an ordinary message is shown. The count and the minutes are kept as text,
 * so callers must parse them and cope with null or non-numeric values.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:用户资料
 */
public class UserInfoBean {

    /*头像地址*/
    private String imgUrl;
    /*昵称*/
    private String nick;
    /*性别：MAN / WOMEN*/
    private String sex;
    /*个性签名*/
    private String personalizedSignature;
    /*置顶发布次数*/
    private String unreadPush;
    /*普通信息展示时长（分钟）*/
    private String ordinarySmsShowMinuteTime;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Any string is stored; nothing checks that it is MAN or WOMEN.
     */
    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getPersonalizedSignature() {
        return personalizedSignature;
    }

    public void setPersonalizedSignature(String personalizedSignature) {
        this.personalizedSignature = personalizedSignature;
    }

    public String getUnreadPush() {
        return unreadPush;
    }

    public void setUnreadPush(String unreadPush) {
        this.unreadPush = unreadPush;
    }

    public String getOrdinarySmsShowMinuteTime() {
        return ordinarySmsShowMinuteTime;
    }

    public void setOrdinarySmsShowMinuteTime(String ordinarySmsShowMinuteTime) {
        this.ordinarySmsShowMinuteTime = ordinarySmsShowMinuteTime;
    }
}
