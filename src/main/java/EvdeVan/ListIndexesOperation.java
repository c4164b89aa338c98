/*
 * Emits one result row per key column, each reported as a column of an index named PrimaryKey, for
 * a single named table or for all tables and views of the connection. The connection comes from
 * the context's "connection" object, and each row is written as values on the context, then
 * committed with push.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.List;

// coreListIndexes: the index of a table, or of every table and view when TableName is not given: its key columns.
public class ListIndexesOperation implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        ConnectionContext connection = (ConnectionContext) context.getObject("connection");
        List<String> tables = new ArrayList<String>();
        // A non-empty TableName limits output to that table, without checking it against the table
        // list.
        if (!StringUtil.isNullOrEmpty(context.getValue("TableName"))) {
            tables.add(context.getValue("TableName"));
        } else {
            try {
                for (TableDef table : connection.getTables(null, null, null))
                    tables.add(table.getName());
                for (TableDef view : connection.getViews(null, null, null))
                    tables.add(view.getName());
            } catch (Exception e) {
                // Only a listing failure is wrapped with METADATA; errors raised per table in the
                // loop below pass through unwrapped.
                throw ConnectorException.wrap(e, ErrorCode.METADATA);
            }
        }
        for (String table : tables) {
            TableInfo info = connection.getTableInfo(null, null, table);
            for (ColumnMeta column : PropertyUtil.getColumnSet(context, null, null, table).toArray()) {
                // A table with no key columns produces no rows.
                if (!column.isKey())
                    continue;
                // All nine values are set before each push. Overwriting TableName with the name
                // from the table info does not disturb the loop, because the table list was filled
                // beforehand.
                context.setValue("IndexName", "PrimaryKey");
                context.setValue("ColumnName", column.getName());
                context.setValue("CatalogName", info.getCatalogName());
                context.setValue("SchemaName", info.getSchemaName());
                context.setValue("TableName", info.getName());
                context.setValue("IsUnique", "true");
                context.setValue("IsPrimary", "true");
                context.setValue("Type", column.getTypeName());
                context.setValue("SortOrder", "A");
                context.push();
            }
        }
    }
}
