/*
 * Describes a table by catalog, schema, name, type and a virtual flag, and carries free-form
 * string properties. Its TableDefinition part is built from a TableName and an empty column list.
 * getAttribute and getProperty answer from the same property map.
 */
package EvdeVan;

import java.util.Hashtable;

public class TableInfo extends TableDefinition implements PropertyTable {
    private final String catalogName;
    private final String schemaName;
    private final String name;
    private final String type;
    private final boolean virtual;
    /**
     * Keys are stored lower-cased and looked up the same way, so setProperty("Range", x) is found
     * by getProperty("RANGE").
     */
    private final Hashtable<String, String> properties = new Hashtable<String, String>();

    public TableInfo(String catalogName, String schemaName, String name, String type, boolean virtual) {
        super(new TableName(catalogName, schemaName, name), new ColumnList<ColumnEntry>());
        this.catalogName = catalogName;
        this.schemaName = schemaName;
        this.name = name;
        this.type = type;
        this.virtual = virtual;
    }

    public String getCatalogName() {
        return catalogName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isVirtual() {
        return virtual;
    }

    @Override
    public String getAttribute(String name) {
        return getProperty(name);
    }

    @Override
    public String getProperty(String name) {
        return properties.get(name.toLowerCase());
    }

    // the same table under another name, such as a range of it
    public TableInfo withName(String name) {
        // The copy keeps the catalog, schema, type, flag and properties, but starts with a new
        // empty column list.
        TableInfo copy = new TableInfo(catalogName, schemaName, name, type, virtual);
        copy.properties.putAll(properties);
        return copy;
    }

    public void setProperty(String name, String value) {
        // A null value is ignored, so an earlier value under that name stays in place.
        if (value != null)
            properties.put(name.toLowerCase(), value);
    }
}
