/*
 * Base link of a chain of executors that share one connection context. Each method either forwards
 * to the next link or, for fetch by position, answers itself by slicing rows out of an already
 * complete result. Subclasses override what they handle and let the rest fall through. At the end
 * of the chain, prepare returns the request unchanged, while the other forwarding calls fail with
 * NOT_SUPPORTED.
 */
package EvdeVan;

import java.util.ArrayList;

// One link of the chain a request runs through; each link hands on to the next what it does not answer itself.
public abstract class RequestExecutor {
    protected final ConnectionContext connection;
    private final RequestExecutor next;

    protected RequestExecutor(ConnectionContext connection, RequestExecutor next) {
        this.connection = connection;
        this.next = next;
    }

    public RequestExecutor getNext() {
        return next;
    }

    public void init() throws Exception {
    }

    public RequestContext prepare(RequestContext request) throws Exception {
        return next == null ? request : next.prepare(request);
    }

    public QueryResult execute(RequestContext prepared, Object statementContext, int schemaRefreshDelay) throws Exception {
        return next().execute(prepared, statementContext, schemaRefreshDelay);
    }

    public QueryResult execute(RequestContext prepared, ParamValues parameters, QueryOptions options) throws Exception {
        return next().execute(prepared, parameters, options);
    }

    public QueryResult fetch(QueryOutput response, int position, int pageSize) throws Exception {
        QueryResult all = response.getResult();
        // Worked example: with 10 rows, position 4 and pageSize 3, end is 7 and the page holds
        // rows 4 to 6. A pageSize of 0 or less takes every row from position on. Position 12 is
        // clamped to end 10 and yields an empty page.
        int end = pageSize <= 0 ? all.getRows().size() : Math.min(all.getRows().size(), position + pageSize);
        // Copying the subList into a new ArrayList detaches the page from the full row list.
        return new QueryResult(all.getColumns(), new ArrayList<Object[]>(all.getRows().subList(Math.min(position, end), end)));
    }

    public QueryResult fetch(RowSource source, String catalogName, String tableName) throws Exception {
        return next().fetch(source, catalogName, tableName);
    }

    public ColumnMeta[] getColumns(String schemaName, String catalogName, String tableName, String columnName) throws Exception {
        return next().getColumns(schemaName, catalogName, tableName, columnName);
    }

    private RequestExecutor next() throws ConnectorException2 {
        if (next == null)
            throw new ConnectorException2("NOT_SUPPORTED", "The request is not supported by " + getClass().getSimpleName() + ".");
        return next;
    }
}
