/*
 * List of ColumnMeta with name lookup that ignores case. indexOf returns the first match or -1.
 * getColumn throws COLUMN_NOT_FOUND instead of returning null.
 */
package EvdeVan;

import java.util.Arrays;

public class ColumnMetaSet extends ColumnList<ColumnMeta> {
    public ColumnMetaSet() {
    }

    public ColumnMetaSet(ColumnMeta[] columns) {
        super(Arrays.asList(columns));
    }

    public int indexOf(String name) {
        for (int i = 0; i < size(); i++) {
            // Columns with a null name are skipped rather than compared.
            if (get(i).getName() != null && get(i).getName().equalsIgnoreCase(name))
                return i;
        }
        return -1;
    }

    public ColumnMeta getColumn(String name) throws ConnectorException2 {
        if (indexOf(name) < 0)
            throw new ConnectorException2("COLUMN_NOT_FOUND", "Could not find the column [" + name + "].");
        return get(indexOf(name));
    }

    public ColumnMeta[] toArray() {
        return toArray(new ColumnMeta[0]);
    }
}
