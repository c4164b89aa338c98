/*
 * Parses text as a double into a one-slot array and reports success as a boolean; it also raises
 * the standard not-a-number error for a function.
 */
package EvdeVan;

public class NumberParser {
    public static boolean tryParse(String value, double[] result) {
        if (value == null) {
            return false;
        }
        try {
            result[0] = Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static void invalidArgument(String function, String value) throws ConnectorException2 {
        throw ExceptionFactory.create(function, "Invalid argument: [{0}] is not a number.", value);
    }
}
