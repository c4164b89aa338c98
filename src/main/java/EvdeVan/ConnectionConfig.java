/*
 * Wraps a ConnectionInfo given at construction, and returns a fresh ConfigOptions, with enabled
 * false, from each createConfig call.
 */
package EvdeVan;

public class ConnectionConfig {
    private final ConnectionInfo connectionInfo;

    public ConnectionConfig(ConnectionInfo connectionInfo) {
        this.connectionInfo = connectionInfo;
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public ConfigOptions createConfig() {
        return new ConfigOptions();
    }
}
