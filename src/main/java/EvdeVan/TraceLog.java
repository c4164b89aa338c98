/*
 * Prints each trace message as one line of the form "level topic: text", for example "2 Query:
 * done".
 */
package EvdeVan;

import java.io.PrintStream;

public class TraceLog {
    private final PrintStream out;

    public TraceLog(PrintStream out) {
        this.out = out;
    }

    public void write(int level, String topic, String text) {
        out.println(level + " " + topic + ": " + text);
    }
}
