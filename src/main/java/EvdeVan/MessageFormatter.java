/*
 * Formats a pattern with arguments by delegating to MessageText.
 */
package EvdeVan;

public class MessageFormatter {

    public static String format(String pattern, Object... args) {
        return MessageText.format(pattern, args);
    }
}
