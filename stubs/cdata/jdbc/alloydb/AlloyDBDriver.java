// Stand-in for the vendor's AlloyDB JDBC driver, which cannot be had: AlloyDB speaks the PostgreSQL protocol, so
// jdbc:alloydb:Server=...;Port=...;Database=...;User=...;Password=...; is handed on to the PostgreSQL JDBC driver.
package cdata.jdbc.alloydb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class AlloyDBDriver implements Driver {
    private static final String PREFIX = "jdbc:alloydb:";

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url))
            return null;
        Properties settings = new Properties();
        for (String pair : url.substring(PREFIX.length()).split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                settings.setProperty(pair.substring(0, eq).trim().toLowerCase(), pair.substring(eq + 1).trim());
        }
        for (String name : info.stringPropertyNames())
            settings.setProperty(name.toLowerCase(), info.getProperty(name));
        Properties login = new Properties();
        login.setProperty("user", settings.getProperty("user", ""));
        login.setProperty("password", settings.getProperty("password", ""));
        String postgres = "jdbc:postgresql://" + settings.getProperty("server", "localhost") + ":" + settings.getProperty("port", "5432") + "/"
                + settings.getProperty("database", "postgres");
        return new org.postgresql.Driver().connect(postgres, login);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
