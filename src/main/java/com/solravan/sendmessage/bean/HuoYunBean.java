/*
 * Holds a user record returned at login or sign-up, with seven text fields including the id, login
 * name, password, nickname, avatar address and gender. Every field is null until set, and setters
 * store values unchanged with no validation or formatting.
 */
package com.solravan.sendmessage.bean;

/**
 * Desc:登录/注册返回的用户信息
 */
public class HuoYunBean {

    /*用户ID*/
    private String userId;
    /*登录名（手机号）*/
    private String loginName;
    /*密码*/
    private String password;
    /*昵称*/
    private String nickName;
    /*用户名*/
    private String companyName;
    /*性别*/
    private String gender;
    /*头像地址*/
    private String avatarUrl;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    /**
     * Returns the stored text exactly as it was set.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getGender() {
        return gender;
    }

    /**
     * Any text is accepted, and nothing here limits gender to a fixed set of values.
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
