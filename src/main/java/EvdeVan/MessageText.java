/*
 * Fills numbered placeholders with the string forms of arguments, after collapsing doubled quotes.
 */
package EvdeVan;

public class MessageText {

    public static String format(String pattern, Object... args) {
        // callers write both '{0}' and the MessageFormat-escaped ''{0}''
        String text = pattern.replace("''", "'");
        for (int i = 0; i < args.length; i++) {
            // format("Row {0} of {1}", 3, null) gives "Row 3 of null"; a placeholder with no
            // argument stays as written.
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
