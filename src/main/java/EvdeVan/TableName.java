/*
 * Holds catalog, schema and table name, set once; TableInfo builds one for its TableDefinition
 * part.
 */
package EvdeVan;

public class TableName {
    private final String catalogName;
    private final String schemaName;
    private final String name;

    public TableName(String catalogName, String schemaName, String name) {
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.name = name;
    }
}
