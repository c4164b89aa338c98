package EvdeVan;

// The rows of a batch, read column by column name.
public class RowCursor {
    public String[] columnNames = new String[0];

    public RowCursor(Table table, QueryPlan query, ColumnMetaSet columns, ConnectionContext connection) {
        columnNames = new String[table.getColumns().size()];
        for (int i = 0; i < columnNames.length; i++)
            columnNames[i] = table.getColumns().get(i).getName();
    }
}
