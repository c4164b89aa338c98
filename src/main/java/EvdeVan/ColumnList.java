package EvdeVan;

import java.util.ArrayList;
import java.util.Collection;

public class ColumnList<T> extends ArrayList<T> {

    public ColumnList() {
    }

    public ColumnList(Collection<? extends T> items) {
        super(items);
    }
}
