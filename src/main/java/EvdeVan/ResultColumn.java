/*
 * A result column that adds a table alias and a display label to ColumnMeta. The constructor
 * forwards every other argument to ColumnMeta in the same order and keeps the two extras itself.
 */
package EvdeVan;

import java.util.Hashtable;

public class ResultColumn extends ColumnMeta {
    private String tableAlias;
    private String label;

    public ResultColumn(int index, String catalog, String schema, String table, String tableAlias, String column, String label, int sqlType,
            int displaySize, int columnSize, int precision, int scale, boolean key, boolean autoIncrement, boolean hidden, boolean nullable,
            boolean readOnly, boolean unique, boolean computed, String description, String defaultValue, Hashtable<String, String> properties) {
        super(index, catalog, schema, table, column, sqlType, displaySize, columnSize, precision, scale, key, autoIncrement, hidden, nullable,
                readOnly, unique, computed, description, defaultValue, properties);
        this.tableAlias = tableAlias;
        this.label = label;
    }

    /**
     * The label is returned as given, with no fallback to the column name.
     */
    public String getLabel() {
        return label;
    }
}
