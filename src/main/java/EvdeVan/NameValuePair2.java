/*
 * Immutable pair of a name and a string value, both possibly null.
 */
package EvdeVan;

public class NameValuePair2 {
    private final String name;
    private final String value;

    public NameValuePair2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
