package EvdeVan;

// Sees each page of rows a query reads; the connection keeps the last one.
public class ResultHandlerBase {
    private QueryResult lastResult;

    public void handle(TableInfo table, QueryPlan plan, QueryResult result) throws Exception {
        processResult(result);
    }

    protected void processResult(QueryResult result) throws Exception {
        handleResult(result);
    }

    protected void handleResult(QueryResult result) {
        lastResult = result;
    }

    public QueryResult getLastResult() {
        return lastResult;
    }
}
