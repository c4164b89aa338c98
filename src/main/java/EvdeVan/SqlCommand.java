package EvdeVan;

// A statement that is sent to a database as its text.
public class SqlCommand {
    private final QueryPlan plan;
    private final int kind;

    public SqlCommand(QueryPlan plan, int kind) {
        this.plan = plan;
        this.kind = kind;
    }

    public QueryPlan getPlan() {
        return plan;
    }

    public String getText() {
        return plan.getName();
    }
}
