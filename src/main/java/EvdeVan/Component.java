/*
 * Describes one component by name, type code, minimum and maximum size, an optional flag and a
 * comment. Only the name can change after construction.
 */
package EvdeVan;

class Component {
    private String name;
    final int type;
    final int minSize;
    final int maxSize;
    final boolean optional;
    final String comment;

    public Component(String name, int type, int minSize, int maxSize, boolean optional, String comment) {
        this.name = name;
        this.type = type;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.optional = optional;
        this.comment = comment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
