/*
 * Answers JDBC result-set metadata questions from a ColumnMetaSet. Each method that reads a column
 * first turns the 1-based JDBC index into a 0-based lookup through one range check. Most answers
 * come straight from the column's ColumnMeta. The label, Java class name, display size, precision,
 * nullability and signedness are derived from it, and a few answers are fixed constants.
 */
package EvdeVan;

import java.math.BigDecimal;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

public class DriverResultSetMetaData implements ResultSetMetaData {
    private final ColumnMetaSet columns;

    public DriverResultSetMetaData(ColumnMetaSet columns) { this.columns = columns; }

    /**
     * Uses the label only when the column is a ResultColumn whose label is non-null; any other
     * column, or a null label, falls back to getName.
     */
    static String label(ColumnMeta column) {
        String label = column instanceof ResultColumn ? ((ResultColumn) column).getLabel() : null;
        return label != null ? label : column.getName();
    }

    /**
     * BIT, BOOLEAN and every type not listed here give false.
     */
    static boolean isNumeric(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }

    /**
     * The range is checked before the 0-based lookup. With 3 columns, index 4 or 0 throws
     * SQLException with "Column index out of range: 4." instead of reaching columns.get, and index
     * 1 reads element 0.
     */
    private ColumnMeta column(int column) throws SQLException {
        if (column < 1 || column > columns.size())
            throw new SQLException("Column index out of range: " + column + ".");
        return columns.get(column - 1);
    }

    public int getColumnCount() throws SQLException { return columns.size(); }
    public String getColumnLabel(int column) throws SQLException { return label(column(column)); }
    public String getColumnName(int column) throws SQLException { return column(column).getName(); }
    public String getTableName(int column) throws SQLException { return column(column).getTable(); }
    public String getSchemaName(int column) throws SQLException { return column(column).getSchema(); }
    public String getCatalogName(int column) throws SQLException { return column(column).getCatalog(); }
    public int getColumnType(int column) throws SQLException { return column(column).getSqlType(); }
    public String getColumnTypeName(int column) throws SQLException { return column(column).getTypeName(); }

    /**
     * TINYINT, SMALLINT and INTEGER all report Integer, and NUMERIC and DECIMAL report BigDecimal.
     * Any type not listed, such as VARCHAR, falls to String. getColumnType validates the index
     * first.
     */
    public String getColumnClassName(int column) throws SQLException {
        switch (getColumnType(column)) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return Integer.class.getName();
        case Types.BIGINT:
            return Long.class.getName();
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
            return Double.class.getName();
        case Types.NUMERIC:
        case Types.DECIMAL:
            return BigDecimal.class.getName();
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.class.getName();
        case Types.DATE:
            return java.sql.Date.class.getName();
        case Types.TIME:
            return java.sql.Time.class.getName();
        case Types.TIMESTAMP:
            return java.sql.Timestamp.class.getName();
        case Types.BINARY:
        case Types.VARBINARY:
        case Types.LONGVARBINARY:
            return byte[].class.getName();
        default:
            return String.class.getName();
        }
    }

    /**
     * A display size of 0 or less counts as unset and is replaced by the column size, so display
     * size 0 with column size 255 reports 255.
     */
    public int getColumnDisplaySize(int column) throws SQLException {
        ColumnMeta meta = column(column);
        return meta.getDisplaySize() > 0 ? meta.getDisplaySize() : meta.getColumnSize();
    }

    /**
     * Uses the same fallback as the display size: a precision of 0 or less is replaced by the
     * column size.
     */
    public int getPrecision(int column) throws SQLException {
        ColumnMeta meta = column(column);
        return meta.getPrecision() > 0 ? meta.getPrecision() : meta.getColumnSize();
    }

    public int getScale(int column) throws SQLException { return column(column).getScale(); }
    /**
     * Only these two JDBC nullability codes can come back; columnNullableUnknown is never
     * returned.
     */
    public int isNullable(int column) throws SQLException { return column(column).isNullable() ? columnNullable : columnNoNulls; }
    public boolean isAutoIncrement(int column) throws SQLException { return column(column).isAutoIncrement(); }
    public boolean isReadOnly(int column) throws SQLException { return column(column).isReadOnly(); }
    public boolean isWritable(int column) throws SQLException { return !isReadOnly(column); }
    /**
     * This answer and the fixed answers for case sensitivity, searchability and currency ignore
     * the column metadata and skip the index check, so an out-of-range index does not throw for
     * them.
     */
    public boolean isDefinitelyWritable(int column) throws SQLException { return false; }
    public boolean isSigned(int column) throws SQLException { return isNumeric(getColumnType(column)); }
    public boolean isCaseSensitive(int column) throws SQLException { return false; }
    public boolean isSearchable(int column) throws SQLException { return true; }
    public boolean isCurrency(int column) throws SQLException { return false; }
    public <T> T unwrap(Class<T> iface) throws SQLException { return DriverConnection.unwrap(this, iface); }
    /**
     * True only when this object itself is an instance of iface.
     */
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
}
