/*
 * A name and value pair; the name is fixed after construction while the value can be replaced.
 */
package EvdeVan;

public class AttributeEntry {
    private String name;
    private String value;

    public AttributeEntry(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
