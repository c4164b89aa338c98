package EvdeVan;

import java.util.Hashtable;

public class QueryPlan {
    private final String name;
    private final BaseStatement statement;
    private final QueryType queryType;
    private final ColumnList<QueryPlan> plans = new ColumnList<>();
    private final Hashtable<String, Object> attachments = new Hashtable<>();
    private TableInfo tableInfo;

    public QueryPlan(String name, BaseStatement statement, QueryType queryType) {
        this.name = name;
        this.statement = statement;
        this.queryType = queryType;
    }

    public QueryPlan(SelectStatement select) {
        // A plan built from a bare SELECT has no name.
        this(null, select, QueryType.SELECT);
    }

    public String getName() {
        return this.name;
    }

    public boolean isEmpty() {
        return statement == null;
    }

    // the columns an INSERT or UPDATE sets, with their values
    public ColumnList<ColumnAssignment> getAssignments() {
        ColumnList<ColumnAssignment> assignments = new ColumnList<ColumnAssignment>();
        for (ColumnEntry column : statement.getColumns())
            assignments.add(new ColumnAssignment(column.getName(), new ColumnValue(column.getName(), column.getValue() == null ? null : column.getValue().asText(null))));
        return assignments;
    }

    public BaseStatement getStatement() {
        return this.statement;
    }

    public QueryType getQueryType() {
        return this.queryType;
    }

    public ColumnList<QueryPlan> getPlans() {
        return this.plans;
    }

    public TableInfo getTableInfo() {
        return this.tableInfo;
    }

    public void setTableInfo(TableInfo tableInfo) {
        this.tableInfo = tableInfo;
    }

    public static void attach(QueryPlan plan, String key, Object value) {
        // A null value removes the key, since a Hashtable cannot hold null values.
        if (value == null)
            plan.attachments.remove(key);
        else
            plan.attachments.put(key, value);
    }

    public Object getAttachment(String key) {
        return attachments.get(key);
    }

    // the rows of a batch: INSERT ... SELECT, or UPDATE and DELETE ... WHERE EXISTS (SELECT ... FROM [Name#TEMP])
    public QueryPlan getSourceQuery() {
        // UPDATE is checked before DELETE; any other statement has no WHERE here.
        Condition where = getUpdate() != null ? getUpdate().getWhere() : getDelete() != null ? getDelete().getWhere() : null;
        // Only a WHERE that is itself a correlated table reference counts; an UPDATE or DELETE
        // with any other condition has no source.
        SelectStatement source = getInsert() != null ? getInsert().getSource() : where instanceof CorrelatedTableRef ? ((CorrelatedTableRef) where).getSubquery() : null;
        return source == null ? null : new QueryPlan(source);
    }

    public SelectStatement getSelect() {
        return this.statement instanceof SelectStatement ? (SelectStatement) this.statement : null;
    }

    public SelectStatement getUnion() {
        SelectStatement select = getSelect();
        return select != null && select.getUnions().size() > 0 ? select : null;
    }

    public InsertStatement getInsert() {
        // Chosen by query type, not class: an UPSERT also holds an InsertStatement but is not
        // returned here.
        return this.queryType == QueryType.INSERT ? (InsertStatement) this.statement : null;
    }

    public InsertStatement getUpsert() {
        return this.queryType == QueryType.UPSERT ? (InsertStatement) this.statement : null;
    }

    public UpdateStatement getUpdate() {
        return this.statement instanceof UpdateStatement ? (UpdateStatement) this.statement : null;
    }

    public DeleteStatement getDelete() {
        return this.statement instanceof DeleteStatement ? (DeleteStatement) this.statement : null;
    }

    public MergeStatement getMerge() {
        return this.statement instanceof MergeStatement ? (MergeStatement) this.statement : null;
    }

    public AuthState getAuthState() {
        return this.statement instanceof AuthState ? (AuthState) this.statement : null;
    }

    public ExecArgs getExecArgs() {
        return this.statement instanceof CallStatement ? ((CallStatement) this.statement).getExecArgs() : null;
    }

    // LIMIT and OFFSET are left to the engine, which applies them after the WHERE
    public PaginationClause getPaging() {
        // Always a new clause built from nothing in the statement.
        return new PaginationClause();
    }
}
