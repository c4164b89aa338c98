/*
 * Holds two fixed objects and a mutable int kind that starts at zero.
 */
package EvdeVan;

public class ObjectPair {
    private final Object first;
    private final Object second;
    private int kind;

    public ObjectPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
