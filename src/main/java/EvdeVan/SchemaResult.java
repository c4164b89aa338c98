/*
 * A result that starts with null columns and the given rows, then fills in its columns from a
 * schema table chosen by the statement's table name.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;

// A result with no rows that carries the columns of the statement's table.
public class SchemaResult extends QueryResult {
    private final BaseStatement statement;

    public SchemaResult(ConnectionContext connection, BaseStatement statement, ArrayList<Object[]> rows) {
        super(null, rows);
        this.statement = statement;
    }

    public void setSchemas(Hashtable<String, ColumnMetaSet> schemas) {
        // Keys must be lower-case, since the table name is lower-cased before the lookup. A
        // missing name or entry leaves the columns unchanged.
        ColumnMetaSet columns = statement.getTableName() == null ? null : schemas.get(statement.getTableName().toLowerCase());
        if (columns == null)
            return;
        ColumnCollector collector = new ColumnCollector(true);
        // Every column goes through the collector as if selected by *, against the statement's
        // table.
        for (ColumnMeta column : columns)
            collector.collectColumn(null, statement.getTable(), new AllColumnsSelector(), column);
        setColumns(collector.getResultColumns());
    }
}
