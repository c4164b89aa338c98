/*
 * Log text patterns; STATEMENT with id 7 gives "Statement 7".
 */
package EvdeVan;

public enum LogFormat {
    STATEMENT("Statement {0}");

    private final String pattern;

    LogFormat(String pattern) {
        this.pattern = pattern;
    }

    public String apply(Object id) {
        return MessageText.format(pattern, id);
    }
}
