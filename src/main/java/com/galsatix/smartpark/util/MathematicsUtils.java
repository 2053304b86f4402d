/*
 * Divides two ints with BigDecimal, rounding half up to the given scale; for example, (2, 3, 2)
 * gives 0.67. A zero divisor throws ArithmeticException.
 */
package com.galsatix.smartpark.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 数学计算
 */
public class MathematicsUtils {

    /**
     * 整数相除，结果四舍五入保留 scale 位小数，如 (1, 3, 2) -> 0.33
     */
    public static double integerDivision(int dividend, int divisor, int scale) {
        return new BigDecimal(dividend).divide(new BigDecimal(divisor), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
