/*
 * An ordered list of strings on a Vector; toString joins the items with bare commas, so a and b
 * give "a,b", and an empty list gives an empty string.
 */
package EvdeVan;

import java.util.Vector;

class StringList {
    private final Vector<String> items = new Vector<String>();

    public void clear() {
        items.clear();
    }

    public int size() {
        return items.size();
    }

    public String get(int index) {
        return items.get(index);
    }

    public void add(String item) {
        items.add(item);
    }

    public void removeAt(int index) {
        items.remove(index);
    }

    @Override
    public String toString() {
        return String.join(",", items);
    }
}
