/*
 * Formats a double with exactly one digit after the point, using the pattern 0.0.
 */
package com.galsatix.jsjklibrary.utils;

import java.text.DecimalFormat;

/**
 * 数字格式化
 */
public class DecimalFormatUtils {

    /**
     * 保留一位小数，例如 1.534 -> "1.5"
     */
    public static String changeOneDecimalPoint(double value) {
        // Whole numbers still get a digit: 3 gives 3.0.
        return new DecimalFormat("0.0").format(value);
    }
}
