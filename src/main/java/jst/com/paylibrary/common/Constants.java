/*
 * Holds the channel codes that PayHelper matches against payChannelId, plus the WeChat app id it
 * registers.
 */
package jst.com.paylibrary.common;

/**
 * 说明：常量类
 */
public class Constants {
    public static final String PAYMENT_WX = "WX";//微信
    public static final String PAYMENT_ZFB = "ZFB";//支付宝

   public static final String WX_APP_ID = "YOUR_WX_APP_ID";//微信APPID

}
