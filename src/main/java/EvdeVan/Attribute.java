/*
 * An attribute entry that also keeps its components, read back by zero-based index.
 */
package EvdeVan;

class Attribute extends AttributeEntry {
    private final String[] components;

    public Attribute(String name, String value, String[] components) {
        super(name, value);
        this.components = components;
    }

    public int getComponentCount() {
        return components.length;
    }

    public String getComponent(int index) {
        return components[index];
    }
}
