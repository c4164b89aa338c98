/*
 * Logs text at a numeric level under a topic, with arguments.
 */
package EvdeVan;

public interface Logger {
    void log(int level, LogTopic topic, String text, Object... args);
}
