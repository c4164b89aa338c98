/*
 * A log topic identified only by its construction-time name.
 */
package EvdeVan;

public class LogTopic {
    private final String name;

    public LogTopic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
