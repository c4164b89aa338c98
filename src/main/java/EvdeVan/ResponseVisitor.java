/*
 * An operation run against connection properties, with an optional name that defaults to null.
 */
package EvdeVan;

public interface ResponseVisitor {
    public void execute(ConnectionProperties2 context) throws ConnectorException2;

    public default String getName() {
        return null;
    }
}
