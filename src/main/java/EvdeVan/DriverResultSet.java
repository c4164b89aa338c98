/*
 * Exposes the rows and column descriptions of an in-memory QueryResult through the forward-only,
 * read-only JDBC ResultSet interface. A cursor index starts before the first row, and next
 * advances it. Every typed getter reads the current cell through value, which checks the closed
 * flag, the cursor and the column index and records wasNull, and then converts the raw Java object
 * to the requested type. Numeric getters go through number, date and time getters through
 * timestamp, and label-based getters resolve the label with findColumn on each call. Updates,
 * scrolling, streams and LOB, reference, array, URL, row id and XML access throw the exception
 * from DriverConnection.unsupported.
 */
package EvdeVan;

import static EvdeVan.DriverConnection.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.*;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class DriverResultSet implements ResultSet {
    /**
     * Returned by getStatement and not otherwise used.
     */
    private final Statement statement;
    private final ColumnMetaSet columns;
    /**
     * Either the full row list of the QueryResult or a subList view of its first maxRows entries.
     * Each array holds one row's cells in column order and may be shorter than the column count.
     */
    private final List<Object[]> rows;
    /**
     * Zero-based cursor: -1 before the first row and rows.size() after the last. next never moves
     * it beyond rows.size().
     */
    private int row = -1;
    /**
     * Set by value on each cell read, so it describes the most recent getter call, as JDBC's
     * wasNull expects.
     */
    private boolean wasNull;
    /**
     * Only close sets this. Once it is set, value and next throw, while the metadata and
     * cursor-position methods still answer.
     */
    private boolean closed;
    /**
     * Stored for getFetchSize only. All rows are already in memory, so it has no effect on
     * reading.
     */
    private int fetchSize;

    public DriverResultSet(Statement statement, QueryResult result, int maxRows) {
        this.statement = statement;
        this.columns = result.getColumns();
        List<Object[]> all = result.getRows();
        // A maxRows of zero or less keeps all rows. Example: ten rows with maxRows 3 keep rows 0
        // to 2, while maxRows 20 keeps the full list.
        this.rows = maxRows > 0 && all.size() > maxRows ? all.subList(0, maxRows) : all;
    }

    /**
     * Shared entry point for every getter, returning the raw stored object for a 1-based column
     * index.
     */
    private Object value(int columnIndex) throws SQLException {
        if (closed)
            throw new SQLException("The result set is closed.");
        // Covers both the state before the first next call (row -1) and the state after next has
        // returned false (row equal to rows.size()).
        if (row < 0 || row >= rows.size())
            throw new SQLException("There is no current row.");
        // The range is checked against the column metadata, not against the length of the row
        // array.
        if (columnIndex < 1 || columnIndex > columns.size())
            throw new SQLException("Column index out of range: " + columnIndex + ".");
        Object[] values = rows.get(row);
        // A row array shorter than the column list reads as null for the missing trailing columns.
        // Example: with three columns and a two-element row, column 3 reads null and sets wasNull.
        Object value = columnIndex <= values.length ? values[columnIndex - 1] : null;
        wasNull = value == null;
        return value;
    }

    /**
     * Builds the error used for every failed conversion, carrying SQLState 22018, the offending
     * value in the message and the underlying exception as the cause.
     */
    private static SQLException conversion(Object value, String type, Exception cause) {
        return new SQLException("Cannot convert '" + value + "' to " + type + ".", "22018", cause);
    }

    /**
     * Normalises a cell to a Number. Null and Number values pass through unchanged, Boolean
     * becomes Integer 1 or 0, and anything else is parsed from its trimmed text as a BigDecimal.
     * Example: " 42.5 " becomes BigDecimal 42.5, which getInt then truncates to 42, while "abc"
     * throws the conversion error.
     */
    private Number number(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        if (value == null || value instanceof Number)
            return (Number) value;
        if (value instanceof Boolean)
            return (Boolean) value ? 1 : 0;
        try {
            return new BigDecimal(value.toString().trim());
        } catch (NumberFormatException e) {
            throw conversion(value, "a number", e);
        }
    }

    /**
     * Precondition: value is not null, and every caller checks for null first. Date subclasses,
     * including java.sql.Date and Time, and Number values are read as milliseconds since the
     * epoch.
     */
    private static Timestamp timestamp(Object value) throws SQLException {
        if (value instanceof Timestamp)
            return (Timestamp) value;
        if (value instanceof java.util.Date)
            return new Timestamp(((java.util.Date) value).getTime());
        if (value instanceof Number)
            return new Timestamp(((Number) value).longValue());
        String text = value.toString().trim();
        try {
            // Text of length 10, a date only, gets a midnight time appended, and a T separator
            // becomes a space. This lets both yyyy-mm-dd and yyyy-mm-ddThh:mm:ss forms reach
            // Timestamp.valueOf in its space-separated layout.
            return Timestamp.valueOf((text.length() == 10 ? text + " 00:00:00" : text).replace('T', ' '));
        } catch (IllegalArgumentException e) {
            try {
                // Fallback for ISO text with an offset, such as a trailing +02:00 or Z, converted
                // to the instant it names. It parses the original trimmed text, not the copy with
                // T replaced.
                return Timestamp.from(OffsetDateTime.parse(text).toInstant());
            } catch (DateTimeParseException e2) {
                throw conversion(value, "a timestamp", e2);
            }
        }
    }

    public boolean next() throws SQLException {
        if (closed)
            throw new SQLException("The result set is closed.");
        // The cursor stops at rows.size(), so calling next again after the end keeps returning
        // false. On an empty result the first call moves from -1 to 0 and returns false.
        if (row < rows.size())
            row++;
        return row < rows.size();
    }

    /**
     * Only sets the flag, after which value and next throw.
     */
    public void close() throws SQLException { closed = true; }
    public boolean isClosed() throws SQLException { return closed; }
    public boolean wasNull() throws SQLException { return wasNull; }

    /**
     * Returns the 1-based index of the first column whose label, as DriverResultSetMetaData.label
     * gives it, equals the argument ignoring case. With duplicate labels the leftmost wins.
     */
    public int findColumn(String columnLabel) throws SQLException {
        for (int i = 0; i < columns.size(); i++) {
            if (DriverResultSetMetaData.label(columns.get(i)).equalsIgnoreCase(columnLabel))
                return i + 1;
        }
        // If no label matches, the column set's own indexOf lookup is tried, and a negative result
        // means the column is unknown.
        int index = columns.indexOf(columnLabel);
        if (index < 0)
            throw new SQLException("Column '" + columnLabel + "' not found.");
        return index + 1;
    }

    public Object getObject(int columnIndex) throws SQLException { return value(columnIndex); }

    public String getString(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 reads as "1000".
        if (value instanceof BigDecimal)
            return ((BigDecimal) value).toPlainString();
        // Plain java.util.Date values are formatted as a Timestamp string, while the java.sql
        // subclasses keep their own toString forms.
        if (value instanceof java.util.Date && !(value instanceof Timestamp || value instanceof Date || value instanceof Time))
            return timestamp(value).toString();
        // Byte arrays are decoded as UTF-8 text.
        if (value instanceof byte[])
            return new String((byte[]) value, StandardCharsets.UTF_8);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        // Null reads as false, matching JDBC's default for a null boolean.
        if (value == null || value instanceof Boolean)
            return value != null && (Boolean) value;
        // Any non-zero number is true, including 0.5 and -1.
        if (value instanceof Number)
            return ((Number) value).doubleValue() != 0;
        String text = value.toString().trim();
        // Only "true" in any case, or exactly "1" after trimming, gives true. Other text such as
        // "yes" or "2" gives false instead of raising an error.
        return text.equalsIgnoreCase("true") || text.equals("1");
    }

    public byte getByte(int columnIndex) throws SQLException {
        Number value = number(columnIndex);
        // Null reads as 0, and wasNull reports it. Narrowing follows Number.byteValue, so an
        // integer value of 300 returns 44.
        return value == null ? 0 : value.byteValue();
    }

    public short getShort(int columnIndex) throws SQLException {
        Number value = number(columnIndex);
        return value == null ? 0 : value.shortValue();
    }

    public int getInt(int columnIndex) throws SQLException {
        Number value = number(columnIndex);
        // Fractional values are truncated by intValue, so a BigDecimal 7.9 gives 7.
        return value == null ? 0 : value.intValue();
    }

    public long getLong(int columnIndex) throws SQLException {
        Number value = number(columnIndex);
        return value == null ? 0 : value.longValue();
    }

    public float getFloat(int columnIndex) throws SQLException {
        Number value = number(columnIndex);
        return value == null ? 0 : value.floatValue();
    }

    public double getDouble(int columnIndex) throws SQLException {
        Number value = number(columnIndex);
        return value == null ? 0 : value.doubleValue();
    }

    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        Number value = number(columnIndex);
        // Values already BigDecimal, including those parsed from text by number, are returned
        // unchanged and keep their scale.
        if (value == null || value instanceof BigDecimal)
            return (BigDecimal) value;
        // BigDecimal.valueOf(double) goes through the double's shortest decimal string, so Double
        // 0.1 gives 0.1. A Float is widened first, so 0.1f gives 0.10000000149011612.
        if (value instanceof Double || value instanceof Float)
            return BigDecimal.valueOf(value.doubleValue());
        // Remaining Number types are read through longValue, which drops any fraction.
        return BigDecimal.valueOf(value.longValue());
    }

    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        BigDecimal value = getBigDecimal(columnIndex);
        // Rounding is half up: 2.345 with scale 2 gives 2.35, and 2.344 gives 2.34.
        return value == null ? null : value.setScale(scale, java.math.RoundingMode.HALF_UP);
    }

    public byte[] getBytes(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        // Values that are not byte arrays are turned into text with getString and encoded as
        // UTF-8, so a number 12 yields the two bytes of "12".
        return value == null || value instanceof byte[] ? (byte[]) value : getString(columnIndex).getBytes(StandardCharsets.UTF_8);
    }

    public Date getDate(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        if (value == null || value instanceof Date)
            return (Date) value;
        // Other values go through timestamp and keep only the local date part, dropping the time
        // of day.
        return Date.valueOf(timestamp(value).toLocalDateTime().toLocalDate());
    }

    public Time getTime(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        if (value == null || value instanceof Time)
            return (Time) value;
        // A bare h:mm:ss or hh:mm:ss string is parsed directly, because timestamp needs a date and
        // would reject it. Example: "9:05:00" gives the time 09:05:00.
        if (value instanceof String && ((String) value).trim().matches("\\d{1,2}:\\d{2}:\\d{2}"))
            return Time.valueOf(((String) value).trim());
        // Other values keep the local time of day from timestamp, and Time.valueOf(LocalTime)
        // drops the fractional seconds.
        return Time.valueOf(timestamp(value).toLocalDateTime().toLocalTime());
    }

    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        Object value = value(columnIndex);
        return value == null ? null : timestamp(value);
    }

    /**
     * The Calendar arguments are not used, so these return the same values as the overloads
     * without one.
     */
    public Date getDate(int columnIndex, Calendar cal) throws SQLException { return getDate(columnIndex); }
    public Time getTime(int columnIndex, Calendar cal) throws SQLException { return getTime(columnIndex); }
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException { return getTimestamp(columnIndex); }
    public String getNString(int columnIndex) throws SQLException { return getString(columnIndex); }
    /**
     * The type map is not used.
     */
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException { return getObject(columnIndex); }

    /**
     * Dispatches to the getter matching the requested class and then casts the result. Classes not
     * listed here receive the raw cell value.
     */
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        Object value;
        if (type == String.class)
            value = getString(columnIndex);
        else if (type == Integer.class)
            value = getInt(columnIndex);
        else if (type == Long.class)
            value = getLong(columnIndex);
        else if (type == Double.class)
            value = getDouble(columnIndex);
        else if (type == Boolean.class)
            value = getBoolean(columnIndex);
        else if (type == BigDecimal.class)
            value = getBigDecimal(columnIndex);
        else if (type == Timestamp.class)
            value = getTimestamp(columnIndex);
        else if (type == Date.class)
            value = getDate(columnIndex);
        else if (type == Time.class)
            value = getTime(columnIndex);
        else
            value = getObject(columnIndex);
        // Checked after the getter ran, so a null cell returns null rather than the boxed 0 or
        // false that getInt, getBoolean and the like produce.
        if (wasNull)
            return null;
        try {
            // The cast fails when the raw value has another type, for example an Integer cell
            // requested as Short.class, since Short is not among the dispatched classes. The
            // failure becomes the conversion error.
            return type.cast(value);
        } catch (ClassCastException e) {
            throw conversion(value, type.getName(), e);
        }
    }

    /**
     * Each label-based getter runs findColumn on every call and then delegates to its index-based
     * counterpart.
     */
    public Object getObject(String columnLabel) throws SQLException { return getObject(findColumn(columnLabel)); }
    public String getString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
    public boolean getBoolean(String columnLabel) throws SQLException { return getBoolean(findColumn(columnLabel)); }
    public byte getByte(String columnLabel) throws SQLException { return getByte(findColumn(columnLabel)); }
    public short getShort(String columnLabel) throws SQLException { return getShort(findColumn(columnLabel)); }
    public int getInt(String columnLabel) throws SQLException { return getInt(findColumn(columnLabel)); }
    public long getLong(String columnLabel) throws SQLException { return getLong(findColumn(columnLabel)); }
    public float getFloat(String columnLabel) throws SQLException { return getFloat(findColumn(columnLabel)); }
    public double getDouble(String columnLabel) throws SQLException { return getDouble(findColumn(columnLabel)); }
    public BigDecimal getBigDecimal(String columnLabel) throws SQLException { return getBigDecimal(findColumn(columnLabel)); }
    public BigDecimal getBigDecimal(String columnLabel, int scale) throws SQLException { return getBigDecimal(findColumn(columnLabel), scale); }
    public byte[] getBytes(String columnLabel) throws SQLException { return getBytes(findColumn(columnLabel)); }
    public Date getDate(String columnLabel) throws SQLException { return getDate(findColumn(columnLabel)); }
    public Time getTime(String columnLabel) throws SQLException { return getTime(findColumn(columnLabel)); }
    public Timestamp getTimestamp(String columnLabel) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
    public Date getDate(String columnLabel, Calendar cal) throws SQLException { return getDate(findColumn(columnLabel)); }
    public Time getTime(String columnLabel, Calendar cal) throws SQLException { return getTime(findColumn(columnLabel)); }
    public Timestamp getTimestamp(String columnLabel, Calendar cal) throws SQLException { return getTimestamp(findColumn(columnLabel)); }
    public String getNString(String columnLabel) throws SQLException { return getString(findColumn(columnLabel)); }
    public Object getObject(String columnLabel, Map<String, Class<?>> map) throws SQLException { return getObject(findColumn(columnLabel)); }
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException { return getObject(findColumn(columnLabel), type); }
    /**
     * A new metadata object over the same column set is made on each call.
     */
    public ResultSetMetaData getMetaData() throws SQLException { return new DriverResultSetMetaData(columns); }
    public Statement getStatement() throws SQLException { return statement; }
    /**
     * Reports the 1-based row number, or 0 when the cursor is before the first row or after the
     * last.
     */
    public int getRow() throws SQLException { return row >= 0 && row < rows.size() ? row + 1 : 0; }
    /**
     * Both this and isAfterLast report false for an empty result, whatever the cursor.
     */
    public boolean isBeforeFirst() throws SQLException { return row < 0 && !rows.isEmpty(); }
    /**
     * True once next has returned false on a non-empty result.
     */
    public boolean isAfterLast() throws SQLException { return row >= rows.size() && !rows.isEmpty(); }
    public boolean isFirst() throws SQLException { return row == 0 && !rows.isEmpty(); }
    /**
     * On a one-row result, isFirst and isLast are both true once the cursor is on that row.
     */
    public boolean isLast() throws SQLException { return row == rows.size() - 1 && !rows.isEmpty(); }
    public int getFetchSize() throws SQLException { return fetchSize; }
    public void setFetchSize(int rows) throws SQLException { fetchSize = rows; }
    public int getFetchDirection() throws SQLException { return FETCH_FORWARD; }

    /**
     * Only the forward direction is accepted, and other values throw the unsupported exception.
     */
    public void setFetchDirection(int direction) throws SQLException {
        if (direction != FETCH_FORWARD)
            throw unsupported();
    }

    /**
     * These constants describe the behaviour below: only next moves the cursor, and every update
     * method throws.
     */
    public int getType() throws SQLException { return TYPE_FORWARD_ONLY; }
    public int getConcurrency() throws SQLException { return CONCUR_READ_ONLY; }
    public int getHoldability() throws SQLException { return HOLD_CURSORS_OVER_COMMIT; }
    public SQLWarning getWarnings() throws SQLException { return null; }
    public void clearWarnings() throws SQLException { }
    public boolean rowUpdated() throws SQLException { return false; }
    public boolean rowInserted() throws SQLException { return false; }
    public boolean rowDeleted() throws SQLException { return false; }
    /**
     * Unwrapping is handled by DriverConnection.unwrap, while isWrapperFor only tests this
     * object's own type.
     */
    public <T> T unwrap(Class<T> iface) throws SQLException { return DriverConnection.unwrap(this, iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
    /**
     * Streams are not offered, so text and binary values are read whole through getString,
     * getBytes or getObject.
     */
    public InputStream getAsciiStream(int columnIndex) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(int columnIndex) throws SQLException { throw unsupported(); }
    public InputStream getBinaryStream(int columnIndex) throws SQLException { throw unsupported(); }
    public InputStream getAsciiStream(String columnLabel) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream(String columnLabel) throws SQLException { throw unsupported(); }
    public InputStream getBinaryStream(String columnLabel) throws SQLException { throw unsupported(); }
    public String getCursorName() throws SQLException { throw unsupported(); }
    public Reader getCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
    public Reader getCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
    /**
     * Cursor movement other than next throws, consistent with the forward-only type reported
     * above.
     */
    public void beforeFirst() throws SQLException { throw unsupported(); }
    public void afterLast() throws SQLException { throw unsupported(); }
    public boolean first() throws SQLException { throw unsupported(); }
    public boolean last() throws SQLException { throw unsupported(); }
    public boolean absolute(int row) throws SQLException { throw unsupported(); }
    public boolean relative(int rows) throws SQLException { throw unsupported(); }
    public boolean previous() throws SQLException { throw unsupported(); }
    /**
     * Every update, insert, delete and row-refresh method from here on throws, consistent with the
     * read-only concurrency reported above.
     */
    public void updateNull(int columnIndex) throws SQLException { throw unsupported(); }
    public void updateBoolean(int columnIndex, boolean x) throws SQLException { throw unsupported(); }
    public void updateByte(int columnIndex, byte x) throws SQLException { throw unsupported(); }
    public void updateShort(int columnIndex, short x) throws SQLException { throw unsupported(); }
    public void updateInt(int columnIndex, int x) throws SQLException { throw unsupported(); }
    public void updateLong(int columnIndex, long x) throws SQLException { throw unsupported(); }
    public void updateFloat(int columnIndex, float x) throws SQLException { throw unsupported(); }
    public void updateDouble(int columnIndex, double x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateString(int columnIndex, String x) throws SQLException { throw unsupported(); }
    public void updateBytes(int columnIndex, byte[] x) throws SQLException { throw unsupported(); }
    public void updateDate(int columnIndex, Date x) throws SQLException { throw unsupported(); }
    public void updateTime(int columnIndex, Time x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateObject(int columnIndex, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
    public void updateObject(int columnIndex, Object x) throws SQLException { throw unsupported(); }
    public void updateNull(String columnLabel) throws SQLException { throw unsupported(); }
    public void updateBoolean(String columnLabel, boolean x) throws SQLException { throw unsupported(); }
    public void updateByte(String columnLabel, byte x) throws SQLException { throw unsupported(); }
    public void updateShort(String columnLabel, short x) throws SQLException { throw unsupported(); }
    public void updateInt(String columnLabel, int x) throws SQLException { throw unsupported(); }
    public void updateLong(String columnLabel, long x) throws SQLException { throw unsupported(); }
    public void updateFloat(String columnLabel, float x) throws SQLException { throw unsupported(); }
    public void updateDouble(String columnLabel, double x) throws SQLException { throw unsupported(); }
    public void updateBigDecimal(String columnLabel, BigDecimal x) throws SQLException { throw unsupported(); }
    public void updateString(String columnLabel, String x) throws SQLException { throw unsupported(); }
    public void updateBytes(String columnLabel, byte[] x) throws SQLException { throw unsupported(); }
    public void updateDate(String columnLabel, Date x) throws SQLException { throw unsupported(); }
    public void updateTime(String columnLabel, Time x) throws SQLException { throw unsupported(); }
    public void updateTimestamp(String columnLabel, Timestamp x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x, int length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader x, int length) throws SQLException { throw unsupported(); }
    public void updateObject(String columnLabel, Object x, int scaleOrLength) throws SQLException { throw unsupported(); }
    public void updateObject(String columnLabel, Object x) throws SQLException { throw unsupported(); }
    public void insertRow() throws SQLException { throw unsupported(); }
    public void updateRow() throws SQLException { throw unsupported(); }
    public void deleteRow() throws SQLException { throw unsupported(); }
    public void refreshRow() throws SQLException { throw unsupported(); }
    public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    public void moveToInsertRow() throws SQLException { throw unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    /**
     * Reference, LOB and array access throws, while the stored values stay reachable through
     * getString, getBytes and getObject.
     */
    public Ref getRef(int columnIndex) throws SQLException { throw unsupported(); }
    public Blob getBlob(int columnIndex) throws SQLException { throw unsupported(); }
    public Clob getClob(int columnIndex) throws SQLException { throw unsupported(); }
    public Array getArray(int columnIndex) throws SQLException { throw unsupported(); }
    public Ref getRef(String columnLabel) throws SQLException { throw unsupported(); }
    public Blob getBlob(String columnLabel) throws SQLException { throw unsupported(); }
    public Clob getClob(String columnLabel) throws SQLException { throw unsupported(); }
    public Array getArray(String columnLabel) throws SQLException { throw unsupported(); }
    public URL getURL(int columnIndex) throws SQLException { throw unsupported(); }
    public URL getURL(String columnLabel) throws SQLException { throw unsupported(); }
    public void updateRef(int columnIndex, Ref x) throws SQLException { throw unsupported(); }
    public void updateRef(String columnLabel, Ref x) throws SQLException { throw unsupported(); }
    public void updateBlob(int columnIndex, Blob x) throws SQLException { throw unsupported(); }
    public void updateBlob(String columnLabel, Blob x) throws SQLException { throw unsupported(); }
    public void updateClob(int columnIndex, Clob x) throws SQLException { throw unsupported(); }
    public void updateClob(String columnLabel, Clob x) throws SQLException { throw unsupported(); }
    public void updateArray(int columnIndex, Array x) throws SQLException { throw unsupported(); }
    public void updateArray(String columnLabel, Array x) throws SQLException { throw unsupported(); }
    /**
     * Row id access and updates throw like the other unsupported types.
     */
    public RowId getRowId(int columnIndex) throws SQLException { throw unsupported(); }
    public RowId getRowId(String columnLabel) throws SQLException { throw unsupported(); }
    public void updateRowId(int columnIndex, RowId x) throws SQLException { throw unsupported(); }
    public void updateRowId(String columnLabel, RowId x) throws SQLException { throw unsupported(); }
    public void updateNString(int columnIndex, String x) throws SQLException { throw unsupported(); }
    public void updateNString(String columnLabel, String x) throws SQLException { throw unsupported(); }
    public void updateNClob(int columnIndex, NClob x) throws SQLException { throw unsupported(); }
    public void updateNClob(String columnLabel, NClob x) throws SQLException { throw unsupported(); }
    /**
     * NClob, SQLXML and national character stream access throws, while getNString reads the cell
     * the same way as getString.
     */
    public NClob getNClob(int columnIndex) throws SQLException { throw unsupported(); }
    public NClob getNClob(String columnLabel) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(int columnIndex) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML(String columnLabel) throws SQLException { throw unsupported(); }
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException { throw unsupported(); }
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream(int columnIndex) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream(String columnLabel) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException { throw unsupported(); }
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException { throw unsupported(); }
    /**
     * The stream and LOB update overloads without a length throw as well.
     */
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
    public void updateBlob(int columnIndex, InputStream x) throws SQLException { throw unsupported(); }
    public void updateBlob(String columnLabel, InputStream x) throws SQLException { throw unsupported(); }
    public void updateClob(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateClob(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(int columnIndex, Reader x) throws SQLException { throw unsupported(); }
    public void updateNClob(String columnLabel, Reader x) throws SQLException { throw unsupported(); }
}
