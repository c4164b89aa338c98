package EvdeVan;

public class HandleConnection implements WrappedConnection {
    private final ConnectionHandle handle;

    public HandleConnection(ConnectionHandle handle) {
        this.handle = handle;
    }
}
