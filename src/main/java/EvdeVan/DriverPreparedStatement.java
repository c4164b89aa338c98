/*
 * Collects positional parameter values for one fixed SQL string and passes both to the execution
 * methods inherited from DriverStatement. Each setter funnels into set, which stores the value in
 * a growing list at index parameterIndex - 1. execute, executeQuery, executeUpdate and addBatch
 * then hand over the SQL together with a fresh array copy of that list. Values persist between
 * executions until clearParameters empties the list, so a statement can be re-run or batched with
 * only the changed parameters set again. Stream, LOB, reference, array, URL, row id and XML
 * setters throw the exception built by DriverConnection.unsupported.
 */
package EvdeVan;

import static EvdeVan.DriverConnection.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DriverPreparedStatement extends DriverStatement implements PreparedStatement {
    /**
     * The statement text is fixed at construction, and every execute and batch call sends this
     * same string.
     */
    private final String sql;
    /**
     * Slot i holds the value for parameter i + 1. A slot is null both after setNull and when a
     * higher index was set but this one never was.
     */
    private final List<Object> parameters = new ArrayList<Object>();

    public DriverPreparedStatement(DriverConnection connection, String sql) {
        super(connection);
        this.sql = sql;
    }

    /**
     * Indexes are 1-based as in JDBC and have no upper bound. The list is padded with nulls up to
     * the requested index before the value is stored.
     */
    private void set(int parameterIndex, Object value) throws SQLException {
        if (parameterIndex < 1)
            throw new SQLException("Parameter index out of range: " + parameterIndex + ".");
        // Example: on an empty list, set(3, "x") appends three nulls and then overwrites slot 2,
        // giving [null, null, "x"].
        while (parameters.size() < parameterIndex)
            parameters.add(null);
        parameters.set(parameterIndex - 1, value);
    }

    /**
     * toArray gives each call its own array, so setting parameters afterwards does not change the
     * array this call passed. The list itself is kept for later executions.
     */
    public boolean execute() throws SQLException { return run(sql, parameters.toArray()); }
    public ResultSet executeQuery() throws SQLException { return query(sql, parameters.toArray()); }
    public int executeUpdate() throws SQLException { return update(sql, parameters.toArray()); }
    /**
     * A batch entry records the current values. The list is not cleared, so the next entry starts
     * from these values and only needs the ones that differ.
     */
    public void addBatch() throws SQLException { addBatch(sql, parameters.toArray()); }
    /**
     * After clearing, an execution passes an empty array until new values are set.
     */
    public void clearParameters() throws SQLException { parameters.clear(); }
    public ResultSetMetaData getMetaData() throws SQLException { return null; }
    /**
     * The sqlType and typeName arguments are not used. A null stored here looks the same as an
     * index that was never set.
     */
    public void setNull(int parameterIndex, int sqlType) throws SQLException { set(parameterIndex, null); }
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException { set(parameterIndex, null); }
    public void setBoolean(int parameterIndex, boolean x) throws SQLException { set(parameterIndex, x); }
    /**
     * Byte and short are widened to Integer, so setByte, setShort and setInt all store an Integer.
     */
    public void setByte(int parameterIndex, byte x) throws SQLException { set(parameterIndex, (int) x); }
    public void setShort(int parameterIndex, short x) throws SQLException { set(parameterIndex, (int) x); }
    public void setInt(int parameterIndex, int x) throws SQLException { set(parameterIndex, x); }
    public void setLong(int parameterIndex, long x) throws SQLException { set(parameterIndex, x); }
    /**
     * Float is widened to Double, keeping the float's exact binary value, so 0.1f is stored as
     * 0.10000000149011612.
     */
    public void setFloat(int parameterIndex, float x) throws SQLException { set(parameterIndex, (double) x); }
    public void setDouble(int parameterIndex, double x) throws SQLException { set(parameterIndex, x); }
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException { set(parameterIndex, x); }
    public void setString(int parameterIndex, String x) throws SQLException { set(parameterIndex, x); }
    public void setNString(int parameterIndex, String value) throws SQLException { set(parameterIndex, value); }
    public void setBytes(int parameterIndex, byte[] x) throws SQLException { set(parameterIndex, x); }
    public void setDate(int parameterIndex, Date x) throws SQLException { set(parameterIndex, x); }
    /**
     * The Calendar arguments of the date, time and timestamp overloads are not used, and the value
     * is stored as given.
     */
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException { set(parameterIndex, x); }
    public void setTime(int parameterIndex, Time x) throws SQLException { set(parameterIndex, x); }
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException { set(parameterIndex, x); }
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException { set(parameterIndex, x); }
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException { set(parameterIndex, x); }
    public void setObject(int parameterIndex, Object x) throws SQLException { set(parameterIndex, x); }
    /**
     * The target SQL type and the scale or length are not used, and the object is stored
     * unchanged.
     */
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException { set(parameterIndex, x); }
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException { set(parameterIndex, x); }
    /**
     * Each setter from here on throws without touching the parameter list, so a failed call leaves
     * earlier values in place.
     */
    public void setAsciiStream(int parameterIndex, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void setUnicodeStream(int parameterIndex, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int parameterIndex, InputStream inputStream, int length) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException { throw unsupported(); }
    public void setRef(int parameterIndex, Ref ref) throws SQLException { throw unsupported(); }
    public void setBlob(int parameterIndex, Blob blob) throws SQLException { throw unsupported(); }
    public void setClob(int parameterIndex, Clob clob) throws SQLException { throw unsupported(); }
    public void setArray(int parameterIndex, Array array) throws SQLException { throw unsupported(); }
    public void setURL(int parameterIndex, URL url) throws SQLException { throw unsupported(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
    public void setRowId(int parameterIndex, RowId rowId) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setNClob(int parameterIndex, NClob nClob) throws SQLException { throw unsupported(); }
    public void setClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setBlob(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void setNClob(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setSQLXML(int parameterIndex, SQLXML xmlObject) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int parameterIndex, InputStream inputStream, long length) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int parameterIndex, Reader reader, long length) throws SQLException { throw unsupported(); }
    public void setAsciiStream(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setBinaryStream(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
    public void setNCharacterStream(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
    public void setClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
    public void setBlob(int parameterIndex, InputStream inputStream) throws SQLException { throw unsupported(); }
    public void setNClob(int parameterIndex, Reader reader) throws SQLException { throw unsupported(); }
}
