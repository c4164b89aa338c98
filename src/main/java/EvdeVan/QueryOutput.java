/*
 * Pairs a request with its result and a read-only flag that starts false.
 */
package EvdeVan;

public class QueryOutput {
    private final RequestContext request;
    private final QueryResult result;
    private boolean readOnly;

    public QueryOutput(RequestContext request, QueryResult result) {
        this.request = request;
        this.result = result;
    }

    public RequestContext getRequest() {
        return request;
    }

    public QueryResult getResult() {
        return result;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }
}
