/*
 * Holds a key and its string value, and can read the value as an integer.
 */
package EvdeVan;

// The value a WHERE equality gives a column.
public class ColumnValue implements FilterValue {
    private final String key;
    private final String value;

    public ColumnValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }

    public int toInteger(int defaultValue) {
        try {
            // The value is trimmed first, so " 42 " gives 42. "4.2", an empty string or a null
            // value (whose NullPointerException is also caught) gives the default.
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }
}
