/*
 * Keeps one JDBC connection and a DialectHelper that the subclass creates once the connection is
 * open, so open must come before checkConnection, quoteIdentifier or qualifiedName succeeds.
 * Subclasses supply the connection string, the helper and the column listing; the rest works
 * through java.sql on that connection. The listing methods read driver metadata into arrays,
 * executeCommand runs one prepared statement, and prepareColumnChange compares a query's columns
 * with the target's. mapSqlType, convertValue, readValue and readTimestamp return their input
 * unchanged unless overridden.
 */
package EvdeVan;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

// A database that data is copied into, reached through its JDBC driver: its names, listings, statements and values.
public abstract class JdbcDialectBase {
    protected DialectInfo dialectInfo;
    protected Connection connection;
    protected Calendar calendar = Calendar.getInstance();
    protected final DialectContext context;
    private final JdbcDialectOptions options = new JdbcDialectOptions();
    private DialectHelper helper;

    protected JdbcDialectBase(DialectContext context) {
        this.context = context;
    }

    public void open(HashMap props) throws Exception {
        connection = DriverManager.getConnection(buildConnectionString(props));
        // The helper gets the catalog and schema that the driver reports for the new connection;
        // quoting depends on it.
        helper = createDialectHelper(connection.getCatalog(), connection.getSchema(), props);
    }

    public void close() throws Exception {
        if (connection != null)
            connection.close();
        // Clearing the field makes checkConnection fail afterwards, and a second close does
        // nothing.
        connection = null;
    }

    protected abstract String buildConnectionString(HashMap props) throws Exception;

    protected abstract DialectHelper createDialectHelper(String catalog, String schema, HashMap props) throws Exception;

    public abstract ColumnMeta[] getColumns2(String catalogName, String schemaName, String tableName, String columnNamePattern) throws Exception;

    protected void checkConnection() throws Exception {
        if (connection == null || connection.isClosed())
            throw new ConnectorException2("CONNECTION", "The connection to the database is not open.");
    }

    protected String getContextId() {
        return context.getId();
    }

    protected void log(String text, int level) {
        // Nothing is written when the context has no log.
        if (context.getLog() != null)
            context.getLog().write(level, context.getId(), text);
    }

    /**
     * Unlike log, the code argument takes the place of the context id, and MessageText formats the
     * text with args.
     */
    protected void report(int level, String code, String text, Object[] args) {
        if (context.getLog() != null)
            context.getLog().write(level, code, MessageText.format(text, args));
    }

    protected DialectOptions getOptions() {
        return options;
    }

    // a name written in the dialect's quotes is taken without them
    protected String resolveIdentifier(String name) {
        // Both [Orders] and "Orders" give Orders. A single character, or mismatched marks such as
        // [Orders", is returned as given.
        if (name != null && name.length() > 1 && (name.startsWith("[") && name.endsWith("]") || name.startsWith("\"") && name.endsWith("\"")))
            return name.substring(1, name.length() - 1);
        return name;
    }

    protected String quoteIdentifier(String name) {
        return helper.quote(name);
    }

    /**
     * Null or empty parts are skipped. A null catalog, schema dbo and table [Orders] give the
     * helper's quoting of dbo, a dot, then its quoting of Orders.
     */
    protected String qualifiedName(TableReference table) {
        StringBuilder name = new StringBuilder();
        for (String part : new String[] { table.getCatalogName(), table.getSchemaName(), table.getTableName() }) {
            if (!StringUtil.isNullOrEmpty(part))
                name.append(name.length() > 0 ? "." : "").append(quoteIdentifier(resolveIdentifier(part)));
        }
        return name.toString();
    }

    protected TableInfo[] findTables(String schema, String catalog, String table, String[] types) throws Exception {
        checkConnection();
        // This method takes schema before catalog, but the values are passed in getTables' own
        // order; every entry is typed TABLE.
        return buildTables(new ResultSetReader(connection.getMetaData().getTables(catalog, schema, table, types)), catalog, schema, true);
    }

    protected int executeCommand(SqlCommand command, Object[] parameters, int timeout) throws Exception {
        checkConnection();
        log(command.getText(), 3);
        try (PreparedStatement statement = connection.prepareStatement(command.getText())) {
            // The timeout is in seconds. Parameters bind from index 1 in array order, and a null
            // array binds none.
            statement.setQueryTimeout(timeout);
            for (int i = 0; parameters != null && i < parameters.length; i++)
                statement.setObject(i + 1, parameters[i]);
            statement.execute();
            // getUpdateCount gives -1 when the statement produced a result set rather than a
            // count.
            return statement.getUpdateCount();
        }
    }

    protected ColumnMeta[] buildColumns(ResultSetReader rs, List keys, String catalog, String schema, String table) throws Exception {
        // keys must hold only Strings, or toArray fails.
        String[] keyNames = (String[]) keys.toArray(new String[0]);
        ArrayList<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        // The reader is closed on return and on failure.
        try (rs) {
            while (rs.next()) {
                String name = rs.getString("COLUMN_NAME");
                int size = rs.getInt("COLUMN_SIZE");
                // Key names match regardless of case.
                boolean key = StringUtil.contains(keyNames, name, true);
                // The ordinal is the column's position in this list, from 0. Only NULLABLE 0
                // counts as not null, so the driver's unknown value counts as nullable.
                columns.add(new ColumnMeta(columns.size(), catalog, schema, table, name, mapSqlType(rs.getInt("DATA_TYPE")), size, size, size,
                        rs.getInt("DECIMAL_DIGITS"), key, "YES".equals(rs.getString("IS_AUTOINCREMENT")), false, rs.getInt("NULLABLE") != 0, false, key,
                        false, rs.getString("REMARKS"), rs.getString("COLUMN_DEF"), null));
            }
        }
        return columns.toArray(new ColumnMeta[0]);
    }

    protected TableInfo[] buildTables(ResultSetReader rs, String catalog, String schema, boolean forTable) throws Exception {
        ArrayList<TableInfo> tables = new ArrayList<TableInfo>();
        try (rs) {
            while (rs.next())
                tables.add(new TableInfo(catalog, schema, rs.getString("TABLE_NAME"), forTable ? "TABLE" : "VIEW", false));
        }
        return tables.toArray(new TableInfo[0]);
    }

    // The source's columns that the target lacks are added; those that differ are altered only as the options allow.
    public ColumnChangeResult prepareColumnChange(QueryResult rs, TableReference table, ReplicationOptions options) throws Exception {
        ColumnChangeResult result = new ColumnChangeResult();
        // The target's columns are listed with the table name unquoted and with no column pattern.
        ColumnMeta[] existing = getColumns2(table.getCatalogName(), table.getSchemaName(), resolveIdentifier(table.getTableName()), null);
        for (ColumnMeta column : rs.getColumns().toArray()) {
            ColumnMeta current = null;
            // Names match regardless of case; if several match, the last one wins.
            for (ColumnMeta candidate : existing) {
                if (StringUtil.equalsIgnoreCase(candidate.getName(), column.getName()))
                    current = candidate;
            }
            if (current == null)
                result.added.add(column);
            else if (options.hasFlag(32) && current.getSqlType() != column.getSqlType() || options.hasFlag(16) && current.getColumnSize() < column.getColumnSize())
                result.altered.add(column);
        }
        return result;
    }

    protected String stripUrlPrefix(String url, String[] prefixes) {
        for (String prefix : prefixes) {
            // Only the first matching prefix is removed, compared regardless of case.
            if (StringUtil.startsWith(url, prefix, true))
                return url.substring(prefix.length());
        }
        return url;
    }

    protected int mapSqlType(int sqlType) {
        return sqlType;
    }

    public Object convertValue(Object value, int type, int flags) throws Exception {
        return value;
    }

    protected Object readValue(ResultSet rs, int colNum, int sqlType) throws Exception {
        return rs.getObject(colNum);
    }

    protected Timestamp readTimestamp(ResultSet rs, int colNum, Calendar calendar) throws Exception {
        return rs.getTimestamp(colNum, calendar);
    }
}
