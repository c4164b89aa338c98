/*
 * One action run against a ConnectionHandle, which may fail with ConnectorException2.
 */
package EvdeVan;

public interface Directive {
    public void execute(ConnectionHandle connection) throws ConnectorException2;
}
