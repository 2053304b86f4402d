/*
 * Null-tolerant string checks, plus small formatting helpers for money amounts, two-digit padding
 * and full-width to half-width conversion.
 */
package com.galsatix.smartpark.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * null或长度为0
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 两个字符串是否相等（都为null时相等）
     */
    public static boolean isEquals(String actual, String expected) {
        return actual == null ? expected == null : actual.equals(expected);
    }

    /**
     * 分转元，保留两位小数，如 "150" -> "1.50"；空值按0处理
     */
    public static String convertPennyToYuan(String penny) {
        // Null or empty input counts as zero and gives "0.00". Text that is not a number makes the
        // BigDecimal constructor throw NumberFormatException.
        if (isEmpty(penny)) {
            penny = "0";
        }
        // Dividing by 100 always terminates, so divide needs no scale. setScale then pads the
        // result, e.g. "1234" gives "12.34" and "5" gives "0.05".
        return new BigDecimal(penny).divide(new BigDecimal(100)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * 分转元的金额文字，如 "500" -> "5.00元"
     */
    public static String convertPenny(String penny) {
        return convertPennyToYuan(penny) + "元";
    }

    /**
     * 不足两位补0，如 5 -> "05"
     */
    public static String dataLong(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /**
     * 全角转半角（全角空格转为半角空格）
     */
    public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // Characters strictly between 65280 and 65375 move down by 65248, so 65313 becomes 65.
            // 12288 becomes 32, and every other character is kept.
            if (c[i] == 12288) {
                c[i] = (char) 32;
            } else if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }
}
