/*
 * Collects the string keys under which settings are stored, so every reader and writer of a
 * setting shares one spelling. The stored key is the string value, not the constant name: changing
 * a value leaves data saved under the old one unreachable.
 */
package com.brivaza.gifmaker.utils;

public class PrefKeys {

    public static final String SPLASH_PERMISSION_REQUEST = "splash_permission_request"; //开屏权限请求标志

    public static final String STATE_CUSTOM_SERVICE = "state_custom_service"; //客服开关

    /**
     * The stored string is spelled as shown and must stay that way to keep values already saved.
     */
    public static final String TYPEFACE_SITE = "tyepface_site"; //字体下载地址

    public static final String READ_PROTOCOL = "read_protocol"; //是否阅读协议
    public static final String ALREADY_LOGIN = "already_login"; //是否已经登录
    public static final String USER_ID = "user_id"; //用户id
    public static final String USER_NAME = "user_name"; //用户昵称
    public static final String USER_PHONE = "user_phone"; //用户手机号
    public static final String USER_INVITE_CODE = "user_invite_code"; //用户邀请码

    public static final String CUSTOM_PHONE = "custom_phone"; //客服信息--电话
    public static final String CUSTOM_WX = "custom_wx"; //客服信息-wx
    public static final String CUSTOM_DESCRIPT = "custom_descript"; //客服信息-描述

    public static final String LOG_OUT = "log_out"; //注销标志

    public static final String DEFAULT_ENGINE = "default_engine";
    public static final String SEARCH_ENGINE = "search_engine";

    public static final String ENTER_TIME = "enter_time";
    /**
     * A millisecond timestamp that CommentPromptUtils reads with default 0 and subtracts from the
     * current time.
     */
    public static final String LAST_COMMENT_TIME = "last_comment_time";

    /**
     * RecommendUtils reads this string; when empty its share text tells users to search the app
     * store instead of appending an address.
     */
    public static final String SHARE_ADDRESS = "share_address";

    /**
     * Read as an int with default 0 and matched against CommentDialog's strategy constants.
     */
    public static final String SILENT_STRATEGY = "silent_strategy";
    public static final String CACHE_UUID = "cache_uuid";
    // 每天的生产总量
    public static final String GENERATE_COUNT = "generate_count";
    public static final String GENERATE_RESET_TIME = "generate_reset_time";
    public static final String USER_GROUP_INFO = "user_group_info";

    /**
     * A millisecond timestamp that RecommendUtils compares with the current time to space out the
     * recommend dialog.
     */
    public static final String LAST_RECOMMEND_TIME = "last_recommend_time";
    /**
     * Unlike the others this value is upper case; keys are case-sensitive, so it must be used
     * exactly as spelled.
     */
    public static final String RECOMMEND_SILENT_STRATEGY = "RECOMMEND_SILENT_STRATEGY";

    public static final String AUDIT_INFO = "audit_info"; //审核信息

    public static final String CLEAN_AD_TIME = "clean_ad_time";

    public static final String STICKER_DEFAULT_ENGINE = "sticker_default_engine";

    public static final String GUIDE_STICKER_TOP = "guide_sticker_top";

}
