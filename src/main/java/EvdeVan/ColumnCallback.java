/*
 * Callback for column reads: one method receives each column with its metadata, the other receives
 * an error and a boolean array named fAbort.
 */
package EvdeVan;

public interface ColumnCallback {
    void collectColumn(QueryExecutor executor, TableReference refTable, ColumnEntry column, ColumnMeta meta);

    void handleError(QueryExecutor executor, TableReference refTable, ColumnEntry column, ConnectorException2 e, boolean[] fAbort);
}
