/*
 * Sends messages to the EvdeVan java.util.logging logger, prefixed with the topic name in
 * brackets.
 */
package EvdeVan;

import java.text.MessageFormat;
import java.util.logging.Level;

public class QueryLog {
    private static final java.util.logging.Logger LOG = java.util.logging.Logger.getLogger("EvdeVan");

    // Level 0 is an error, 1 information, 2 and above detail.
    public static void log(int level, LogTopic topic, String text, Object... args) {
        // Levels below zero also map to WARNING.
        Level logLevel = level <= 0 ? Level.WARNING : level == 1 ? Level.INFO : Level.FINE;
        // Formatting runs only when the level is enabled; with no arguments the text is used as it
        // stands, so braces stay literal.
        if (LOG.isLoggable(logLevel))
            LOG.log(logLevel, "[" + topic.getName() + "] " + (args.length == 0 ? text : MessageFormat.format(text, args)));
    }
}
