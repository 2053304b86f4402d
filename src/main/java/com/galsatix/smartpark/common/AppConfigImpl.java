/*
 * Supplies the app ids and keys for third-party SDKs through getters. The first app id is taken
 * from the payment library's constants, so both use one value; every other value is a fixed
 * string.
 */
package com.galsatix.smartpark.common;

/**
 * 应用的第三方SDK配置（微信、QQ、友盟）
 */
public class AppConfigImpl {

    //微信：与支付库共用同一个AppID
    public String getWxAppId() {
        return jst.com.paylibrary.common.Constants.WX_APP_ID;
    }

    public String getWxSecretKey() {
        return "YOUR_WX_SECRET_KEY";
    }

    //QQ
    public String getQQAppId() {
        return "YOUR_QQ_APP_ID";
    }

    public String getQQSecretKey() {
        return "YOUR_QQ_SECRET_KEY";
    }

    //友盟
    public String getUmengKey() {
        return "YOUR_UMENG_KEY";
    }
}
