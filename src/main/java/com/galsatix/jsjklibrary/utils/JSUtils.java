/*
 * Masks the middle digits of a phone number for display.
 */
package com.galsatix.jsjklibrary.utils;

/**
 * 显示相关工具
 */
public class JSUtils {

    /**
     * 手机号中间四位用*号显示，例如 13812345678 -> 138****5678；不足11位的原样返回
     */
    public static String getDisplayPhoneNo(String phoneNo) {
        if (phoneNo == null || phoneNo.length() < 11) {
            return phoneNo;
        }
        // Keeps the first three characters and everything from index 7, so a longer string keeps
        // its whole tail. For example, 123456789012 becomes 123****89012.
        return phoneNo.substring(0, 3) + "****" + phoneNo.substring(7);
    }
}
