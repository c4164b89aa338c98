/*
 * Abstract statement holding the parts of a SELECT: where and having conditions, group by, order
 * by, union and with lists, distinct, and limit and offset as Integers that are null when unset.
 * accept walks the parts for a visitor. copyFrom clones these parts on top of BaseStatement's own
 * copy.
 */
package EvdeVan;

public abstract class SelectStatement extends BaseStatement implements QueryExpression {
    private Condition where;
    private Condition having;
    private ColumnList<AbstractRecord> groupBy = new ColumnList<>();
    private ColumnList<FilterClause> orderBy = new ColumnList<>();
    private ColumnList<ProjectionItem> unions = new ColumnList<>();
    private ColumnList<QueryTree> with = new ColumnList<>();
    private boolean distinct;
    private Integer limit;
    private Integer offset;

    protected SelectStatement(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    public Condition getWhere() {
        return this.where;
    }

    public void setWhere(Condition where) {
        this.where = where;
    }

    public Condition getHaving() {
        return this.having;
    }

    public void setHaving(Condition having) {
        this.having = having;
    }

    public ColumnList<AbstractRecord> getGroupBy() {
        return this.groupBy;
    }

    public ColumnList<FilterClause> getOrderBy() {
        return this.orderBy;
    }

    public ColumnList<ProjectionItem> getUnions() {
        return this.unions;
    }

    public ColumnList<QueryTree> getWith() {
        return this.with;
    }

    public boolean isDistinct() {
        return this.distinct;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

    public Integer getLimit() {
        return this.limit;
    }

    public void setLimit(Integer limit) {
        this.limit = limit;
    }

    public Integer getOffset() {
        return this.offset;
    }

    public void setOffset(Integer offset) {
        this.offset = offset;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        // The statement itself is visited first, then the with queries, table, select columns,
        // where, group by, having and the order by expressions. Visitors that collect items depend
        // on this order.
        visitor.visit(this);
        for (QueryTree query : this.with)
            query.accept(visitor);
        if (this.table != null)
            this.table.accept(visitor);
        for (ColumnEntry column : this.columns)
            column.accept(visitor);
        if (this.where != null)
            this.where.accept(visitor);
        for (AbstractRecord item : this.groupBy)
            item.accept(visitor);
        if (this.having != null)
            this.having.accept(visitor);
        for (FilterClause item : this.orderBy)
            item.getExpression().accept(visitor);
    }

    @Override
    protected void copyFrom(BaseStatement source) {
        // The base part is copied first; the cast requires source to be a SelectStatement.
        super.copyFrom(source);
        SelectStatement select = (SelectStatement) source;
        this.where = select.where == null ? null : (Condition) select.where.clone();
        this.having = select.having == null ? null : (Condition) select.having.clone();
        // Items are appended to this statement's lists, so a freshly built target ends up with
        // clones of the source's items in the same order.
        for (AbstractRecord item : select.groupBy)
            this.groupBy.add((AbstractRecord) item.clone());
        for (FilterClause item : select.orderBy)
            this.orderBy.add((FilterClause) item.clone());
        for (ProjectionItem item : select.unions)
            this.unions.add((ProjectionItem) item.clone());
        for (QueryTree query : select.with)
            this.with.add((QueryTree) query.clone());
        this.distinct = select.distinct;
        // Integer values are immutable, so sharing them is enough.
        this.limit = select.limit;
        this.offset = select.offset;
    }
}
