/*
 * A name and a value; the name can be changed later, the value cannot.
 */
package EvdeVan;

public class ParamValue {
    private String name;
    private Object value;

    public ParamValue(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }
}
