/*
 * Static helpers for file paths, map keys, short hashes, lenient number parsing and error texts,
 * inheriting the rest of StringUtil; keys wraps StringUtil's keyList in an Enumeration.
 */
package EvdeVan;

import java.io.File;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;

public class SettingsUtil extends StringUtil {

    public static boolean isAbsolutePath(String path) {
        return new File(path).isAbsolute();
    }

    public static String combinePath(String directory, String name) {
        return new File(directory, name).getPath();
    }

    public static boolean fileExists(String path) {
        return new File(path).exists();
    }

    public static Enumeration<String> keys(Map<?, ?> map) {
        return Collections.enumeration(keyList(map));
    }

    public static String getSourceName(Object source) {
        return source.getClass().getSimpleName();
    }

    public static String hash(String value) {
        // The hashCode as eight lower-case hex digits, padded with zeros; a negative one such as
        // -1 gives "ffffffff".
        return String.format("%08x", value.hashCode());
    }

    public static long toLong(String value, long defaultValue) {
        try {
            // Spaces around the number are trimmed; text that does not parse, such as "12x", or a
            // null value gives defaultValue.
            return Long.parseLong(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    // keeps the "[code]" that starts an error text
    public static String replaceMessage(String error, String message) {
        int end = error.startsWith("[") ? error.indexOf(']') : -1;
        // For "[42] Timeout" and "Retry later" the result is "[42] Retry later"; text without a
        // leading "[", or with no "]", yields the message alone.
        return end < 0 ? message : error.substring(0, end + 1) + " " + message;
    }
}
