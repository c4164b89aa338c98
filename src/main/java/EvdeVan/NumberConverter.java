/*
 * Converts between text and BigDecimal, returning the caller's default instead of throwing when
 * input is null or is not a number.
 */
package EvdeVan;

import java.math.BigDecimal;

public class NumberConverter {
    public static BigDecimal toDecimal(String value, BigDecimal defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Strips trailing zeros, then writes the value without an exponent: 1.500 gives 1.5 and 1E+3
     * gives 1000.
     */
    public static String format(BigDecimal value) {
        return value.stripTrailingZeros().toPlainString();
    }

    public static int toInt(Object value, int defaultValue) {
        if (value instanceof Number)
            return ((Number) value).intValue();
        BigDecimal number = value == null ? null : toDecimal(value.toString(), null);
        return number == null ? defaultValue : number.intValue();
    }
}
