/*
 * Names the keys under which values are kept in app preferences, read and written through
 * PreferencesUtils as LateInitHelper does with DEVICE_ID. Changing a key's string leaves data
 * saved under the old string unreadable. The stored key is the string, not the constant name:
 * USER_TOKEN_FLAG stores under TOKEN and MD5_FLAG under MD5KEY.
 */
package com.galsatix.smartpark.common;

public class PreferenceConstants {

    /**
     * 环境标识
     */
    public final static String ENVIRONMENT_VALUE = "IPTYPE";
    /**
     * The key string equals the constant name here, unlike ENVIRONMENT_VALUE above, which stores
     * under IPTYPE.
     */
    public static final String DEBUG_INFO = "DEBUG_INFO";
    //token
    public final static String USER_TOKEN_FLAG = "TOKEN";

    //userInfo
    public final static String USER_USERINFO_FLAG = "USERINFO";

    //PUSH_CLIENTID
    public final static String PUSH_CLIENTID_FLAG = "PUSH_CLIENTID_FLAG";

    //mobile
    public final static String USER_MOBILE_FLAG = "USER_MOBILE_FLAG";

    //md5
    public final static String MD5_FLAG = "MD5KEY";

    //登录参数
    public final static String LOGIN_PARAMETER = "LOGINPARAMETER";

    //统计app 启动次数
    public final static String START_APP_COUNT_FLAG = "START_APP_COUNT_FLAG";

    //停车状态
    public final static String PARKING_STATUS = "PARKING_STATUS";

    //是否加载配置
    public final static String WHETHERORNOT_LOAD_CONFIGURATION = "WHETHERORNOT_LOAD_CONFIGURATION";

    //稍后提醒
    public final static String PARKING_OVER_TIME_TIP = "PARKING_OVER_TIME_TIP";
    //稍后提醒保存orderId
    public final static String PARKING_OVER_TIME_ORDERID = "PARKING_OVER_TIME_ORDERID";
    //是否显示隐私政策
    public final static String WHETHER_SHOW_APPPRIVACYPOLICY = "WHETHER_SHOW_APPPRIVACYPOLICY";
    //设备ID号
    public final static String DEVICE_ID = "DEVICE_ID";
    //邀请活动是否可用
    public final static String INVITE_STATUS = "INVITE_STATUS";
    //电话
    public final static String USER_TEL = "USER_TEL";
    /**
     * The key string equals the constant name.
     */
    public final static String TOP_ACCOUNT = "TOP_ACCOUNT";
    //首页开始赚钱活动是否可用
    public final static String IS_HOMEPAGE_START_MAKE_MONEY = "IS_HOMEPAGE_START_MAKE_MONEY";
    //是否本地加载html
    public final static String IS_LOCAL_LOAD_HTML = "IS_LOCAL_LOAD_HTML";
    //是否有未读消息
    public final static String IS_NO_READ_MSG = "IS_NO_READ_MSG";
    // 新年红包活动状态
    public final static String NEW_YEAR_RED_ENVELOPES_STATUS = "NEW_YEAR_RED_ENVELOPES_STATUS";

}
