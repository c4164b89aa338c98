/*
 * A mutable node of a name tree: each element knows its parent and whether it lies inside an
 * array, and it collects child elements plus text and subTree strings that start out empty.
 */
package EvdeVan;

import java.util.Vector;

class TreeElement {
    private final String name;
    final TreeElement parent;
    final boolean inArray;
    final Vector<TreeElement> children = new Vector<TreeElement>();
    String text = "";
    String subTree = "";

    public TreeElement(String name, TreeElement parent, boolean inArray) {
        this.name = name;
        this.parent = parent;
        this.inArray = inArray;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
