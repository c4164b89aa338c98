/*
 * Holds a key and a value that never change, plus an int type that stays 0 until setType is
 * called.
 */
package EvdeVan;

public class ValuePair {
    private final Object key;
    private final Object value;
    private int type;

    public ValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }

    public Object getKey() {
        return this.key;
    }

    public Object getValue() {
        return this.value;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
