package EvdeVan;

// The handler a write operation hands its work to: it runs the operation again with itself in place, and keeps the
// update count in the statement's plan.
public class Pagination {
    private final ResponseVisitor operation;

    public Pagination(ResponseVisitor operation) {
        this.operation = operation;
    }

    public static boolean supportsPaging(Object handler) {
        return handler instanceof Pagination;
    }

    public void run(ConnectionProperties2 context) throws ConnectorException2 {
        operation.execute(context);
    }

    public static void setUpdateCount(ConnectionProperties2 context, int count) throws ConnectorException2 {
        QueryPlan.attach((QueryPlan) context.getObject("query"), "updatecount", count);
    }
}
