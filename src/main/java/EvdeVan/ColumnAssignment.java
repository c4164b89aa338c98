package EvdeVan;

// A column set by an INSERT or UPDATE, with its value.
public class ColumnAssignment {
    private final String columnName;
    private final ColumnValue value;

    /**
     * Both values are kept as given, and neither is checked.
     */
    public ColumnAssignment(String columnName, ColumnValue value) {
        this.columnName = columnName;
        this.value = value;
    }

    public String getColumnName() {
        return columnName;
    }

    public ColumnValue getValue() {
        return value;
    }
}
