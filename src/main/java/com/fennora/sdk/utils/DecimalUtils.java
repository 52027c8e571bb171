/*
 * Rounds a double half-up to at most a given number of decimals, returning it unchanged when it
 * already has that few, e.g. 2.675 to 2 gives 2.68.
 */
package com.fennora.sdk.utils;

import java.math.BigDecimal;

public class DecimalUtils {

    public static double roundToDecimals(double value, int maxDecimals) {
        int currentDecimals = countDecimalPlaces(value);
        if (currentDecimals <= maxDecimals) {
            return value;
        }
        BigDecimal bd = BigDecimal.valueOf(value);
        bd = bd.setScale(maxDecimals, BigDecimal.ROUND_HALF_UP);
        return bd.doubleValue();
    }

    public static int countDecimalPlaces(double value) {
        return String.valueOf(value).split("\\.")[1].length();
    }

}
