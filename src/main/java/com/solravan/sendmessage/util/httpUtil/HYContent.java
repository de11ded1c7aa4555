/*
 * The keys are plain strings for MyApplication.mSettings. The URLs come in two kinds: three static
 * ones, set at class load and rewritten by every constructor call, and instance ones built from
 * base, which is read once per instance. saveUser writes the signed-in user through
 * MyApplication.editor and commits at once.
 */
package com.solravan.sendmessage.util.httpUtil;

import com.solravan.sendmessage.base.MyApplication;
import com.solravan.sendmessage.bean.HuoYunBean;

/**
 * Server addresses and the keys of the stored settings.
 * Every address is the server address (setting "server_address", a base ending in "/") followed
 * by "api/" and the constant's own name. The address is read again each time an HYContent is
 * made, so a changed setting applies to the next request.
 */
public class HYContent {

    /*设置中保存服务器地址的键与默认值*/
    private static final String SERVER_ADDRESS = "server_address";
    /**
     * Used both when the settings object does not exist yet and when the key is missing from it.
     */
    private static final String DEFAULT_SERVER_ADDRESS = "http://127.0.0.1:8080/";

    /* ---------------- 设置的键 ---------------- */
    public static final String UserId = "UserId";
    public static final String Password = "Password";
    public static final String NickName = "NickName";
    public static final String AvatarUrl = "AvatarUrl";
    public static final String Gender = "Gender";
    /*"true"：登录名是手机号*/
    public static final String IsPhone = "IsPhone";
    public static final String Latitude = "Latitude";
    public static final String Longitude = "Longitude";
    /*所选区域的级别：cn / province / city / municipalDistrictOrCounty*/
    public static final String SCOPE = "SCOPE";
    /*所选区域的 adcode，"cn" 为全国*/
    public static final String SELECT_CODE = "SELECT_CODE";
    public static final String CustomerNumber = "CustomerNumber";
    public static final String CustomerWxNum = "CustomerWxNum";
    public static final String ServiceHours = "ServiceHours";
    public static final String ServiceQrCode = "ServiceQrCode";
    public static final String AppStartPageImg = "AppStartPageImg";
    public static final String VirtualDeviceNumber = "VirtualDeviceNumber";

    /* ---------------- 静态地址（每次 new HYContent() 时按当前服务器地址更新） ---------------- */
    /*轮播图详情*/
    public static String GET_BANNER_DATA = url(serverAddress(), "GET_BANNER_DATA");
    /*我的消息数*/
    public static String GET_MESSAGE_NUM = url(serverAddress(), "GET_MESSAGE_NUM");
    /*置顶发布前的次数校验*/
    public static String GET_TIMES = url(serverAddress(), "GET_TIMES");

    /**
     * Must stay above the instance URL fields, because Java runs field initializers in text order;
     * a URL field declared before base would see null and become "nullapi/...". Since it is read
     * once, an instance keeps one server address even if the setting changes later.
     */
    private final String base = serverAddress();

    /* ---------------- 账号 ---------------- */
    public final String LOGIN_URL = url(base, "LOGIN_URL");
    public final String RegistURL = url(base, "RegistURL");
    public final String WX_RegistURL = url(base, "WX_RegistURL");
    public final String GET_CODE_URL = url(base, "GET_CODE_URL");
    public final String GET_FORGET_CODE_URL = url(base, "GET_FORGET_CODE_URL");
    public final String CODE_YANZHENG_URL = url(base, "CODE_YANZHENG_URL");
    public final String FORGET_PASSWORD_URL = url(base, "FORGET_PASSWORD_URL");
    public final String RESET_PASSWORD_URL = url(base, "RESET_PASSWORD_URL");
    public final String OLD_PHONE_CODE_URL = url(base, "OLD_PHONE_CODE_URL");
    public final String OLD_PHONE_YANZHENG_CODE_URL = url(base, "OLD_PHONE_YANZHENG_CODE_URL");
    public final String NEW_PHONE_CODE_URL = url(base, "NEW_PHONE_CODE_URL");
    public final String NEW_PHONE_YANZHENG_CODE_URL = url(base, "NEW_PHONE_YANZHENG_CODE_URL");
    public final String SUBMIT_PHONE_YANZHENG_CODE_URL = url(base, "SUBMIT_PHONE_YANZHENG_CODE_URL");
    public final String ZHUXIAO_URL = url(base, "ZHUXIAO_URL");

    /* ---------------- 用户资料 ---------------- */
    public final String MY_HOME_DATA_URL = url(base, "MY_HOME_DATA_URL");
    public final String EDIT_USER_INFO = url(base, "EDIT_USER_INFO");
    public final String EDIT_USER_DIQU_URL = url(base, "EDIT_USER_DIQU_URL");
    public final String SET_USER_HEAD_URL = url(base, "SET_USER_HEAD_URL");
    public final String ADD_HEAD_FILE_URL = url(base, "ADD_HEAD_FILE_URL");

    /* ---------------- 信息 ---------------- */
    public final String GET_EAND_URL = url(base, "GET_EAND_URL");
    public final String GET_FABU_LIST_URL = url(base, "GET_FABU_LIST_URL");
    public final String GET_FABU_Detail_URL = url(base, "GET_FABU_Detail_URL");
    public final String SEARCH_FABU_LIST_URL = url(base, "SEARCH_FABU_LIST_URL");
    public final String MY_FABU_LIST_URL = url(base, "MY_FABU_LIST_URL");
    public final String DELETE_FABU_URL = url(base, "DELETE_FABU_URL");
    public final String SEND_MESSAGE_URL = url(base, "SEND_MESSAGE_URL");
    public final String EDIT_MESSAGE_URL = url(base, "EDIT_MESSAGE_URL");
    public final String PINGLUN_MORE_URL = url(base, "PINGLUN_MORE_URL");
    public final String SEND_PINGJIA_URL = url(base, "SEND_PINGJIA_URL");
    public final String CATOGRY_LIST_URL = url(base, "CATOGRY_LIST_URL");
    public final String GET_SHENG_SHI_QU_URL = url(base, "GET_SHENG_SHI_QU_URL");

    /* ---------------- 支付 ---------------- */
    public final String PAY_SELECT_LIST_URL = url(base, "PAY_SELECT_LIST_URL");
    public final String WX_PAY_URL = url(base, "WX_PAY_URL");
    public final String PAY_HISTORY_URL = url(base, "PAY_HISTORY_URL");

    /* ---------------- 其它 ---------------- */
    public final String PHONE_UP_VERSION = url(base, "PHONE_UP_VERSION");
    public final String GET_WEB_URL = url(base, "GET_WEB_URL");
    public final String GET_IMG_URL = url(base, "GET_IMG_URL");
    public final String YIJIAN_URL = url(base, "YIJIAN_URL");

    /**
     * The static URLs hold the address that was current at class load until an instance is made.
     * Each new instance rewrites them from its own base, so code that reads them between a
     * settings change and the next new HYContent() still sees the old address.
     */
    public HYContent() {
        GET_BANNER_DATA = url(base, "GET_BANNER_DATA");
        GET_MESSAGE_NUM = url(base, "GET_MESSAGE_NUM");
        GET_TIMES = url(base, "GET_TIMES");
    }

    /**
     * The server address from the settings, or the default before the settings exist.
     */
    private static String serverAddress() {
        // The class can load before MyApplication sets up mSettings; in that case the static URLs
        // start out with the default address.
        if (MyApplication.mSettings == null) {
            return DEFAULT_SERVER_ADDRESS;
        }
        return MyApplication.mSettings.getString(SERVER_ADDRESS, DEFAULT_SERVER_ADDRESS);
    }

    /**
     * Plain concatenation with no slash handling: base "B/" with "LOGIN_URL" gives
     * "B/api/LOGIN_URL", while "B" would give "Bapi/LOGIN_URL".
     */
    private static String url(String base, String name) {
        return base + "api/" + name;
    }

    /**
     * Stores the signed-in user and marks the app as signed in.
     */
    public static void saveUser(HuoYunBean bean) {
        // Bean values are stored as they are; SharedPreferences treats putString with a null value
        // as removing that key.
        MyApplication.editor.putString(UserId, bean.getUserId());
        // LOGIN_NAME and isloginac have no constants here, so readers must use the same literal
        // strings.
        MyApplication.editor.putString("LOGIN_NAME", bean.getLoginName());
        MyApplication.editor.putString(Password, bean.getPassword());
        MyApplication.editor.putString(NickName, bean.getNickName());
        MyApplication.editor.putString(Gender, bean.getGender());
        MyApplication.editor.putString(AvatarUrl, bean.getAvatarUrl());
        MyApplication.editor.putBoolean("isloginac", true);
        // commit writes synchronously on the calling thread and returns only after the write is
        // done.
        MyApplication.editor.commit();
    }
}
