/*
 * Pairs a connection with the request being read; RequestExecutor.fetch takes it along with a
 * catalog and table name.
 */
package EvdeVan;

public class RowSource {
    private final ConnectionApi connection;
    private final RequestContext request;

    public RowSource(ConnectionApi connection, RequestContext request) {
        this.connection = connection;
        this.request = request;
    }

    public RequestContext getRequest() {
        return request;
    }
}
