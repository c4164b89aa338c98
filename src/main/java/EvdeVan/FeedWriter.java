package EvdeVan;

public interface FeedWriter {
    public void write(ConnectionHandle connection, XmlBuilder element) throws ConnectorException2;

    public void setRequestContext(ConnectionHandle connection) throws ConnectorException2;

    public void writeEnd(ConnectionHandle connection) throws ConnectorException2;
}
