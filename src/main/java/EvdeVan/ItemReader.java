/*
 * Reads records from a source. Offset, record limit, record type and connection properties are set
 * first; then hasMore and read step through the records, getCurrent returns the one last read, and
 * close ends the reader.
 */
package EvdeVan;

public interface ItemReader {
    public void setOffset(int offset) throws ConnectorException2;

    public void setMaxRecords(int maxRecords) throws ConnectorException2;

    public void setRecordType(int recordType) throws ConnectorException2;

    public boolean hasMore() throws ConnectorException2;

    public Properties2 read() throws ConnectorException2;

    public Properties2 getCurrent() throws ConnectorException2;

    public void setConnectionProperties(ConnectionProperties2 properties) throws ConnectorException2;

    public void close() throws ConnectorException2;
}
