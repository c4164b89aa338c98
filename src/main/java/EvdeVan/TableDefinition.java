/*
 * Base for table metadata that holds a fixed table name and column list, with subclasses supplying
 * named properties through getProperty.
 */
package EvdeVan;

public abstract class TableDefinition {

    private final TableName tableName;
    private final ColumnList<ColumnEntry> columns;

    // Constructors

    protected TableDefinition(TableName tableName, ColumnList<ColumnEntry> columns) {
        this.tableName = tableName;
        this.columns = columns;
    }

    // Properties

    public TableName getTableName() {
        return tableName;
    }

    public ColumnList<ColumnEntry> getColumns() {
        // Returns the stored list itself, so changes made through it reach this definition.
        return columns;
    }

    public abstract String getProperty(String name);

}
