/*
 * Wraps one string, which toString returns as it was given.
 */
package EvdeVan;

public class StringValue {
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
