/*
 * Immutable record of a table's catalog, schema, name, type and description; the constructor sets
 * all five and the getters return them unchanged, nulls included.
 */
package EvdeVan;

public class TableDef {
    private final String catalog;
    private final String schema;
    private final String name;
    private final String type;
    private final String description;

    public TableDef(String catalog, String schema, String name, String type, String description) {
        this.catalog = catalog;
        this.schema = schema;
        this.name = name;
        this.type = type;
        this.description = description;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }
}
