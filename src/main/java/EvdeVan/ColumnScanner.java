/*
 * Appends the given table reference to the given list and keeps no state.
 */
package EvdeVan;

public class ColumnScanner {

    public void add(TableReference table, ColumnList<TableReference> tables) {
        tables.add(table);
    }
}
