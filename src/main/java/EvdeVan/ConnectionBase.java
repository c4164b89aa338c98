package EvdeVan;

// A copy target's connection: its settings and what it tells of itself.
public class ConnectionBase {
    protected final ConnectionSettings settings;

    public ConnectionBase(ConnectionSettings settings) {
        this.settings = settings;
    }

    public ConnectionInfo getConnectionInfo() {
        return new ConnectionInfo();
    }
}
