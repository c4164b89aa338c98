/*
 * Receives finished log text through a single write method.
 */
package EvdeVan;

public interface LogSink {
    void write(String text);
}
