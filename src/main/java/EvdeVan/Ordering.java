/*
 * An ordering entry; none() returns one shared empty instance.
 */
package EvdeVan;

public final class Ordering extends RecordEntry {
    private static final Ordering NONE = new Ordering();

    public static Ordering none() {
        return NONE;
    }
}
