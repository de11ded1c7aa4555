/*
 * Carries the version-update answer: whether a newer version exists, whether the update is forced,
 * the new version name and three addresses for the package download, the Android update and the
 * update-notes page. It implements Serializable and every field is a boolean or String, so the
 * whole object can be passed in an Intent extra or Bundle.
 */
package com.solravan.sendmessage.bean;

import java.io.Serializable;

/**
 * Desc:版本更新信息
 */
public class UpDataVersionBean implements Serializable {

    /*是否有新版本*/
    private boolean update;
    /*是否强制更新*/
    private boolean forceUpdate;
    /*新版本号*/
    private String versionName;
    /*安装包下载地址*/
    private String appURL;
    /*Android 更新地址*/
    private String androidAppUpdateURL;
    /*更新说明页面地址*/
    private String appH5Index;

    public boolean isUpdate() {
        return update;
    }

    public void setUpdate(boolean update) {
        this.update = update;
    }

    /**
     * Read on its own: nothing here ties it to isUpdate, so both flags can be true, false or
     * mixed.
     */
    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getAppURL() {
        return appURL;
    }

    public void setAppURL(String appURL) {
        this.appURL = appURL;
    }

    public String getAndroidAppUpdateURL() {
        return androidAppUpdateURL;
    }

    public void setAndroidAppUpdateURL(String androidAppUpdateURL) {
        this.androidAppUpdateURL = androidAppUpdateURL;
    }

    public String getAppH5Index() {
        return appH5Index;
    }

    public void setAppH5Index(String appH5Index) {
        this.appH5Index = appH5Index;
    }
}
