/*
 * Holds a write command's connection, plan, statement and table name, plus an options table keyed
 * by integer. open must come first, because parseStatement reads the plan. verifyKeys needs both
 * the statement from parseStatement and a tableName already set. Subclasses supply preparation,
 * batch mode, bulk-upsert support, the source table and the insert SQL.
 */
package EvdeVan;

import java.util.Hashtable;

// A write command: it takes its statement and table from the plan, checks the keys and gives the plan it runs.
public abstract class CommandBase {
    protected ConnectionContext connection;
    protected QueryPlan plan;
    protected BaseStatement statement;
    protected String tableName;
    protected boolean checkKeys = true;
    protected boolean isWrite;
    private final Hashtable<Integer, String> options = new Hashtable<Integer, String>();

    public void open(ConnectionContext connection, QueryPlan plan) {
        this.connection = connection;
        this.plan = plan;
    }

    public abstract void prepareCommand() throws Exception;

    protected void parseStatement() throws Exception {
        statement = plan.getStatement();
        // Any query type other than SELECT counts as a write.
        isWrite = plan.getQueryType() != QueryType.SELECT;
    }

    protected boolean needsTableName() {
        return tableName == null;
    }

    protected String lookupTableName() {
        return statement.getTableName();
    }

    // every key column of the table must be among the statement's columns
    protected void verifyKeys() throws Exception {
        TableReference table = statement.getTable();
        // Columns are fetched for tableName using the statement table's schema and catalog. A key
        // column that the statement does not name, compared ignoring case, throws KEY_REQUIRED.
        // For example, key Id with statement columns Name and Email fails on Id.
        for (ColumnMeta column : connection.getColumns(table.getSchemaName(), table.getCatalogName(), tableName, null)) {
            boolean found = false;
            for (ColumnEntry entry : statement.getColumns())
                found |= StringUtil.equalsIgnoreCase(entry.getName(), column.getName());
            if (column.isKey() && !found)
                throw new ConnectorException2("KEY_REQUIRED", "The key column [" + column.getName() + "] of the table [" + tableName + "] is required.");
        }
    }

    protected QueryPlan createPlan() throws Exception {
        // The plan from open is returned unchanged.
        return plan;
    }

    protected abstract int getBatchMode(TableInfo settings, BaseStatement batch) throws Exception;

    public void onPrepared() throws Exception {
    }

    protected void setOption(int option, String value) {
        // A null value is ignored, so it never replaces or clears an option that is already set.
        if (value != null)
            options.put(option, value);
    }

    public String getOption(int option) {
        // Null for an option that was never set.
        return options.get(option);
    }

    protected abstract boolean supportsBulkUpsert();

    protected abstract boolean hasSourceTable();

    protected abstract TableReference getSourceTable();

    protected abstract String buildInsertSql(ColumnList<ColumnEntry> insertColumns, ColumnMeta[] columnInfos) throws Exception;
}
