/*
 * Thin wrapper over a JDBC ResultSet that reads columns by label. Being AutoCloseable, it lets
 * try-with-resources close the underlying result set.
 */
package EvdeVan;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultSetReader implements AutoCloseable {
    private final ResultSet resultSet;

    public ResultSetReader(ResultSet resultSet) {
        this.resultSet = resultSet;
    }

    public boolean next() throws SQLException {
        return resultSet.next();
    }

    public String getString(String column) throws SQLException {
        return resultSet.getString(column);
    }

    public int getInt(String column) throws SQLException {
        // Per JDBC, an SQL NULL reads as 0 here.
        return resultSet.getInt(column);
    }

    @Override
    public void close() throws SQLException {
        resultSet.close();
    }
}
