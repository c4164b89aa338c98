package EvdeVan;

public class VisitorCallback implements NodeWriter {
    private RequestVisitor callback;

    public VisitorCallback(RequestVisitor callback) {
        this.callback = callback;
    }

    @Override
    public void writeTo(ConnectionHandle connection, XmlBuilder item) throws ConnectorException2 {
        // With no callback every write is a no-op; the connection is never read here, only the
        // item is wrapped and passed on.
        if (callback != null) {
            callback.processRecord(new RssItemWrapper(item, true));
        }
    }
}
