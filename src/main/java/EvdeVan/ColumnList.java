/*
 * ArrayList subclass whose getItems returns the list itself, so changes made through it change
 * this list.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ColumnList<T> extends ArrayList<T> {

    public ColumnList() {
    }

    public ColumnList(Collection<? extends T> items) {
        super(items);
    }

    public List<T> getItems() {
        return this;
    }
}
