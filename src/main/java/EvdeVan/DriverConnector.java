/*
 * connect loads a driver reference from the configured driver path, builds a Driver from it and
 * passes the options as JDBC Properties. Subclasses supply loadDriver and the class name shown in
 * errors.
 */
package EvdeVan;

import java.sql.Connection;
import java.sql.Driver;
import java.util.HashMap;
import java.util.Properties;

// Opens a connection through the driver that a subclass names.
public abstract class DriverConnector {
    protected final ConnectorSettings settings;

    protected DriverConnector(ConnectorSettings settings) {
        this.settings = settings;
    }

    protected abstract DriverReference loadDriver(String source, String target, HashMap<String, String> options) throws Exception;

    public abstract String getDriverClass();

    public Connection connect(String url, HashMap<String, String> options) throws Exception {
        Driver driver = loadDriver(settings.getDriverPath(), url, options).newDriver(settings.getDriverPath());
        Properties info = new Properties();
        // A HashMap may hold nulls but Properties rejects null keys and values, so putAll throws
        // NullPointerException if any are present.
        info.putAll(options);
        Connection connection = driver.connect(url, info);
        // Under the JDBC contract, a driver returns null for a URL it does not handle; that case
        // is reported under code DRIVER.
        if (connection == null)
            throw new ConnectorException2("DRIVER", "The driver " + getDriverClass() + " does not accept the URL " + url + ".");
        return connection;
    }
}
