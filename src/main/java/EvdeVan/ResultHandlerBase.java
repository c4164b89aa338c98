package EvdeVan;

// Sees each page of rows a query reads.
public class ResultHandlerBase {
    public void handle(TableInfo table, QueryPlan plan, QueryResult result) throws Exception {
        processResult(result);
    }

    protected void processResult(QueryResult result) throws Exception {
        handleResult(result);
    }

    protected void handleResult(QueryResult result) {
    }
}
