/*
 * Describes one column: its position, its catalog, schema and table names, its JDBC type code,
 * sizes, flags, description, default value and a table of extra properties. Each field except the
 * property table is set once in the constructor and then only read. setProperty and getProperty
 * both lowercase their keys, so lookups ignore case for entries added through setProperty.
 * ColumnDescriptors copies the table through the package-private getProperties.
 */
package EvdeVan;

import java.sql.JDBCType;
import java.util.Hashtable;

public class ColumnMeta implements ColumnDescriptor {
    private int index;
    private String catalog;
    private String schema;
    private String table;
    private String column;
    private int sqlType;
    private int displaySize;
    private int columnSize;
    private int precision;
    private int scale;
    private boolean key;
    private boolean autoIncrement;
    private boolean hidden;
    private boolean nullable;
    private boolean readOnly;
    private boolean unique;
    private boolean computed;
    private String description;
    private String defaultValue;
    private Hashtable<String, String> properties;

    public ColumnMeta(int index, String catalog, String schema, String table, String column, int sqlType, int displaySize, int columnSize,
            int precision, int scale, boolean key, boolean autoIncrement, boolean hidden, boolean nullable, boolean readOnly, boolean unique,
            boolean computed, String description, String defaultValue, Hashtable<String, String> properties) {
        this.index = index;
        this.catalog = catalog;
        this.schema = schema;
        this.table = table;
        this.column = column;
        this.sqlType = sqlType;
        this.displaySize = displaySize;
        this.columnSize = columnSize;
        this.precision = precision;
        this.scale = scale;
        this.key = key;
        this.autoIncrement = autoIncrement;
        this.hidden = hidden;
        this.nullable = nullable;
        this.readOnly = readOnly;
        this.unique = unique;
        this.computed = computed;
        this.description = description;
        this.defaultValue = defaultValue;
        // A null table becomes an empty one, so getProperty never dereferences null. A non-null
        // table is kept as given, so the caller's later changes to it show here.
        this.properties = properties == null ? new Hashtable<String, String>() : properties;
    }

    /**
     * Short form: index -1, empty catalog, schema and table, display size equal to column size,
     * precision and scale 0, nullable true and every other flag false.
     */
    public ColumnMeta(String name, int sqlType, int columnSize) {
        this(-1, "", "", "", name, sqlType, columnSize, columnSize, 0, 0, false, false, false, true, false, false, false, null, null, null);
    }

    public int getIndex() {
        return index;
    }

    public String getCatalog() {
        return catalog;
    }

    public String getSchema() {
        return schema;
    }

    public String getTable() {
        return table;
    }

    public String getColumn() {
        return column;
    }

    /**
     * Returns the same field as getColumn.
     */
    public String getName() {
        return column;
    }

    public int getSqlType() {
        return sqlType;
    }

    public String getTypeName() {
        try {
            // JDBCType.valueOf(int) throws IllegalArgumentException for a code with no JDBC type,
            // and such codes read as "VARCHAR". For example, java.sql.Types.INTEGER (4) gives
            // "INTEGER".
            return JDBCType.valueOf(sqlType).getName();
        } catch (IllegalArgumentException e) {
            return "VARCHAR";
        }
    }

    public int getDisplaySize() {
        return displaySize;
    }

    public int getColumnSize() {
        return columnSize;
    }

    public int getPrecision() {
        return precision;
    }

    public int getScale() {
        return scale;
    }

    public boolean isKey() {
        return key;
    }

    public boolean isAutoIncrement() {
        return autoIncrement;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isUnique() {
        return unique;
    }

    public boolean isComputed() {
        return computed;
    }

    public String getDescription() {
        return description;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String getProperty(String name) {
        // The key is lowercased before lookup, so "Other:ColumnIndex" finds "other:columnindex". A
        // null name yields null instead of failing.
        return name == null ? null : properties.get(name.toLowerCase());
    }

    public void setProperty(String name, String value) {
        // A null value removes the key, since Hashtable rejects null values. Unlike getProperty,
        // this method needs a non-null name.
        if (value == null)
            properties.remove(name.toLowerCase());
        else
            properties.put(name.toLowerCase(), value);
    }

    /**
     * Returns the live table itself, not a copy.
     */
    Hashtable<String, String> getProperties() {
        return properties;
    }
}
