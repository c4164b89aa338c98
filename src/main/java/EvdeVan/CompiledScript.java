/*
 * A script run against a connection handle. Result and path default to null unless an
 * implementation overrides them.
 */
package EvdeVan;

public interface CompiledScript {
    public void execute(ConnectionHandle connection) throws ConnectorException2;

    public default ScriptResult getResult() {
        return null;
    }

    public default String getPath() {
        return null;
    }
}
