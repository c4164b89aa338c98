/*
 * Registers itself with DriverManager when the class loads, where a failure makes loading throw
 * ExceptionInInitializerError. It opens an ExcelOnlineConnection2 for URLs starting with
 * jdbc:excelonline:, handing the rest of the URL and the caller's properties to
 * ConnectionSettings.
 */
package EvdeVan;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class ExcelOnlineDriver implements Driver {
    static final String URL_PREFIX = "jdbc:excelonline:";

    static {
        try {
            DriverManager.registerDriver(new ExcelOnlineDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /**
     * Returns null for other URLs, as the JDBC Driver contract expects, so DriverManager can try
     * other drivers. A ConnectorException2 while connecting is turned into SQLException.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        try {
            return new ExcelOnlineConnection2(null, null, new ConnectionSettings(url.substring(URL_PREFIX.length()), info), 0);
        } catch (ConnectorException2 e) {
            throw DriverConnection.toSQLException(e);
        }
    }

    public boolean acceptsURL(String url) throws SQLException {
        return url != null && url.startsWith(URL_PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw DriverConnection.unsupported();
    }
}
