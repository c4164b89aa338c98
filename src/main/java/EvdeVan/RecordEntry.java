/*
 * Base entry type with one shared empty instance.
 */
package EvdeVan;

public class RecordEntry {
    private static final RecordEntry EMPTY = new RecordEntry();

    public static RecordEntry empty() {
        return EMPTY;
    }
}
