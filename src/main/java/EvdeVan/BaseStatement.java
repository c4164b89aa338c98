/*
 * Base of parsed statements: holds the target table, its cached name, the connection info and the
 * column list, and gives subclasses copyFrom for building deep copies in clone.
 */
package EvdeVan;

public abstract class BaseStatement implements SqlElement {
    protected TableReference table;
    protected String tableName;
    protected ConnectionInfo connectionInfo;
    protected ColumnList<ColumnEntry> columns = new ColumnList<>();

    protected BaseStatement(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public TableReference getTable() {
        return this.table;
    }

    public void setTable(TableReference table) {
        this.table = table;
        // The name is cached from the table and cleared when the table is null, so it stays in
        // step only through setTable.
        this.tableName = table == null ? null : table.getTableName();
    }

    public String getTableName() {
        return this.tableName;
    }

    public ConnectionInfo getConnectionInfo() {
        return this.connectionInfo;
    }

    public ColumnList<ColumnEntry> getColumns() {
        return this.columns;
    }

    public void setColumns(ColumnList<ColumnEntry> columns) {
        this.columns = columns;
    }

    protected void copyFrom(BaseStatement source) {
        // The table and columns are cloned while the connection info is shared, so edits to a
        // copy's columns leave the source's alone.
        this.table = source.table == null ? null : (TableReference) source.table.clone();
        this.tableName = source.tableName;
        this.connectionInfo = source.connectionInfo;
        this.columns = new ColumnList<>();
        for (ColumnEntry column : source.getColumns())
            this.columns.add((ColumnEntry) column.clone());
    }

    public abstract void accept(SqlVisitor visitor) throws Exception;

    @Override
    public abstract Object clone();
}
