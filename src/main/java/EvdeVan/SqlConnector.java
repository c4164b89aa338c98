/*
 * Wraps one JDBC Connection under an id: the transaction methods pass straight to it,
 * prepareUpsert builds and prepares a MERGE for the chosen columns, and bindValues fills the
 * markers of such a statement, whose values must follow the order of the fields array.
 */
package EvdeVan;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

// A JDBC connection of a copy target: its transaction and the upsert statement it prepares.
public class SqlConnector {
    private final String id;
    private final Connection connection;

    public SqlConnector(String id, Connection connection) {
        this.id = id;
        this.connection = connection;
    }

    public String getId() {
        return id;
    }

    public Object getLock() {
        // The Connection object itself is the monitor, so every caller locking through getLock on
        // this connector shares one lock.
        return connection;
    }

    public boolean getAutoCommit() throws SQLException {
        return connection.getAutoCommit();
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException {
        connection.setAutoCommit(autoCommit);
    }

    public void commit() throws SQLException {
        connection.commit();
    }

    public void rollback() throws SQLException {
        connection.rollback();
    }

    /**
     * Both hooks have empty bodies here; a subclass can override them.
     */
    public void beforeExecute(TableReference table, QueryOptions options) throws Exception {
    }

    public void afterExecute(TableReference table, QueryOptions options) throws Exception {
    }

    // MERGE INTO t USING (VALUES (?, ?)) S (a, b) ON T.a = S.a WHEN MATCHED THEN UPDATE SET ... WHEN NOT MATCHED THEN INSERT ...
    public PreparedStatement prepareUpsert(TableReference table, ColumnMeta[] columns, Integer[] fields) throws SQLException {
        StringBuilder names = new StringBuilder(), markers = new StringBuilder(), on = new StringBuilder(), set = new StringBuilder(), values = new StringBuilder();
        // Columns are taken in the order of fields, so markers, names and values line up with it;
        // key columns are joined with AND into ON, and every other column goes into SET.
        for (Integer field : fields) {
            ColumnMeta column = columns[field];
            String name = quote(column.getName());
            names.append(names.length() > 0 ? ", " : "").append(name);
            markers.append(markers.length() > 0 ? ", ?" : "?");
            values.append(values.length() > 0 ? ", S." : "S.").append(name);
            if (column.isKey())
                on.append(on.length() > 0 ? " AND T." : "T.").append(name).append(" = S.").append(name);
            else
                set.append(set.length() > 0 ? ", " : "").append(name).append(" = S.").append(name);
        }
        // When every chosen column is a key, SET is empty and the WHEN MATCHED branch is left out,
        // so a matching row is left unchanged.
        String sql = "MERGE INTO " + table.toQuotedName('"') + " T USING (VALUES (" + markers + ")) S (" + names + ") ON " + on
                + (set.length() > 0 ? " WHEN MATCHED THEN UPDATE SET " + set : "")
                + " WHEN NOT MATCHED THEN INSERT (" + names + ") VALUES (" + values + ")";
        return connection.prepareStatement(sql);
    }

    public void bindValues(PreparedStatement statement, Object[] values) throws SQLException {
        // JDBC parameters count from 1, hence i + 1; values[0] binds to the first "?", which
        // belongs to the column of fields[0].
        for (int i = 0; i < values.length; i++)
            statement.setObject(i + 1, values[i]);
    }

    private static String quote(String name) {
        return "\"" + name + "\"";
    }
}
