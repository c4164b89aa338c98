/*
 * Holds a column set and a list of rows, both handed out for direct changes, plus a cursor that
 * next moves and getString reads; next must return true before getString is called.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.List;

// The rows of a temporary table, read with a cursor.
public class Table {
    private final String name;
    private final ColumnMetaSet columns = new ColumnMetaSet();
    private final List<Object[]> rows = new ArrayList<Object[]>();
    /**
     * -1 means the cursor sits before the first row.
     */
    private int position = -1;

    public Table(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ColumnMetaSet getColumns() {
        return columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public int getRowCount() {
        return rows.size();
    }

    public int findColumn(String column) {
        return columns.indexOf(column);
    }

    public boolean next() {
        if (position + 1 >= rows.size()) {
            // Past the last row the cursor goes back to -1, so the next call starts over: with two
            // rows, next gives true, true, false, then true again.
            position = -1;
            return false;
        }
        position++;
        return true;
    }

    public String getString(int column) {
        // A column index outside the current row gives null rather than an error.
        Object value = column < 0 || column >= rows.get(position).length ? null : rows.get(position)[column];
        return value == null ? null : value.toString();
    }
}
