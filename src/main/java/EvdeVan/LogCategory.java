/*
 * Log topics, with three shared instances for default, general and statement messages.
 */
package EvdeVan;

public class LogCategory extends LogTopic {
    public static final LogCategory DEFAULT = new LogCategory("Default");
    public static final LogCategory GENERAL = new LogCategory("General");
    public static final LogCategory STATEMENTS = new LogCategory("Statements");

    public LogCategory(String name) {
        super(name);
    }
}
