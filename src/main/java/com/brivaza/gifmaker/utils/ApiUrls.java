/*
 * Holds the server endpoint addresses, each built by appending a path to one base address, so
 * changing BASE_URL moves every endpoint together.
 */
package com.brivaza.gifmaker.utils;

public class ApiUrls {
    /**
     * Each constant below is a compile-time constant, so Java inlines it into callers, and a
     * change here needs those callers recompiled.
     */
    public static final String BASE_URL = "https://api.example";

    public static final String FONT_LIST_URL = BASE_URL + "/picture-edit/font/list";
    public static final String SSO_LOGIN_URL = BASE_URL + "/picture-edit/sso/login";
    public static final String SMS_CODE_URL = BASE_URL + "/picture-edit/sms/code";
    public static final String APP_INFO_URL = BASE_URL + "/picture-edit/app/info";
    public static final String FEEDBACK_SAVE_URL = BASE_URL + "/picture-edit/feedback/save";
    public static final String SSO_SIGNOUT_URL = BASE_URL + "/picture-edit/sso/signout";
    public static final String NICKNAME_URL = BASE_URL + "/picture-edit/my/nickname";
    public static final String APP_CONFIG_URL = BASE_URL + "/picture-edit/app/config";
    public static final String KEYWORD_LIST_URL = BASE_URL + "/picture-edit/keyword/list";
    public static final String GET_EXACT_URL = BASE_URL + "/picture-edit/app/getExact";
    /**
     * Builds exactly the same string as GET_EXACT_URL.
     */
    public static final String GET_EXACT_BACKUP_URL = BASE_URL + "/picture-edit/app/getExact";
}
