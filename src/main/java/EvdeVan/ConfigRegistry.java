/*
 * Single shared instance that opens a connection by building a new ConnectionContext from a name
 * and a connection string.
 */
package EvdeVan;

public class ConfigRegistry {
    private static final ConfigRegistry INSTANCE = new ConfigRegistry();

    public static ConfigRegistry getInstance() {
        return INSTANCE;
    }

    public ConnectionContext openConnection(String name, String connectionString) throws ConnectorException2 {
        return new ConnectionContext(name, connectionString);
    }
}
