package EvdeVan;

public interface FeedSource {
    public void read(ConnectionHandle connection, boolean headerOnly) throws ConnectorException2;
}
