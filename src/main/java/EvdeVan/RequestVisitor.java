/*
 * Callback invoked with each collected record; it may fail with ConnectorException2.
 */
package EvdeVan;

public interface RequestVisitor {
    public void processRecord(Properties2 record) throws ConnectorException2;
}
