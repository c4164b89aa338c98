/*
 * A feed source that, unless only the header is wanted, runs its ResponseVisitor through
 * connection.invoke over the connection's input and its auxiliary document.
 */
package EvdeVan;

public class VisitorFeedSource implements FeedSource {
    private ResponseVisitor operation;

    public VisitorFeedSource(ResponseVisitor operation) {
        this.operation = operation;
    }

    @Override
    public void read(ConnectionHandle connection, boolean headerOnly) throws ConnectorException2 {
        if (!headerOnly) {
            connection.invoke(operation, connection.getInput(), null, null, connection.getAuxDocument());
        }
    }
}
