package EvdeVan;

// One side of a WHERE comparison: a column of the table or a literal value.
public class SqlOperand {
    private final ColumnMeta column;
    private final String value;

    public SqlOperand(ColumnMeta column, String value) {
        this.column = column;
        this.value = value;
    }

    public ColumnMeta getColumn() {
        return column;
    }

    public String getValue() {
        return value;
    }
}
