package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;

// Walks a statement's WHERE: the equalities joined by AND are offered to visitComparison, the rest stays pending.
public abstract class BaseFilterQuery {
    protected final BaseStatement statement;
    protected final ColumnMetaSet columnMetaSet;
    protected TableInfo tableMeta;
    protected QueryType queryType;
    protected final ArrayList<PendingFilter> pendingFilters = new ArrayList<PendingFilter>();
    protected final Hashtable<String, String> updateValues = new Hashtable<String, String>();
    protected final Hashtable<String, ColumnValue> filterValues = new Hashtable<String, ColumnValue>();

    public BaseFilterQuery(BaseStatement statement, ColumnMetaSet columnMetaSet) {
        this.statement = statement;
        this.columnMetaSet = columnMetaSet;
    }

    public void prepare() throws ConnectorException2 {
        // Only SELECT, UPDATE and DELETE have a WHERE walked. The columns are offered after the
        // whole WHERE.
        if (statement instanceof SelectStatement)
            visit(((SelectStatement) statement).getWhere());
        else if (statement instanceof UpdateStatement || statement instanceof DeleteStatement)
            visit(statement instanceof UpdateStatement ? ((UpdateStatement) statement).getWhere() : ((DeleteStatement) statement).getWhere());
        // A statement without a column list offers no columns.
        if (statement.getColumns() != null) {
            for (ColumnEntry column : statement.getColumns())
                acceptColumn(column);
        }
    }

    private void visit(Condition where) throws ConnectorException2 {
        if (where == null)
            return;
        // Only AND is split. An OR is kept whole as one pending filter.
        if (where instanceof LogicalCondition && "AND".equals(((LogicalCondition) where).getOperator())) {
            visit(((LogicalCondition) where).getLeft());
            visit(((LogicalCondition) where).getRight());
            return;
        }
        // Only a column on the left with a literal on the right qualifies, and the column must be
        // in columnMetaSet. A literal on the left, or an unknown column, stays pending.
        if (where instanceof BinaryCondition && ((BinaryCondition) where).getLeft() instanceof ColumnRef && ((BinaryCondition) where).getRight() instanceof Literal
                && columnMetaSet.indexOf(((ColumnRef) ((BinaryCondition) where).getLeft()).getName()) >= 0) {
            BinaryCondition condition = (BinaryCondition) where;
            Object literal = ((Literal) condition.getRight()).getLiteral();
            // The literal goes as text, and null stays null. True from visitComparison means the
            // condition was taken.
            if (visitComparison(condition.getOperator(), new SqlOperand(columnMetaSet.getColumn(((ColumnRef) condition.getLeft()).getName()), null),
                    new SqlOperand(null, literal == null ? null : literal.toString()), true))
                return;
        }
        // A pending comparison records its operator text. Any other node records its class's
        // simple name.
        pendingFilters.add(new PendingFilter(where instanceof BinaryCondition ? String.valueOf(((BinaryCondition) where).getOperator()) : where.getClass().getSimpleName()));
    }

    public abstract boolean acceptColumn(ColumnEntry column);

    protected void collectValues() {
    }

    public abstract boolean visitComparison(ComparisonOperator comparisonOperator, SqlOperand left, SqlOperand right, boolean leftRight) throws ConnectorException2;

    public abstract boolean visitClause(FilterClause filterClause);

    public void setTableInfo(TableInfo tableMeta) {
        this.tableMeta = tableMeta;
    }

    public void setQueryType(QueryType queryType) {
        this.queryType = queryType;
    }

    // the values an INSERT or UPDATE sets, by lower-case column name
    public Hashtable getUpdateValues() {
        // A new table each call. Names that differ only in case collapse to one entry.
        Hashtable<String, String> values = new Hashtable<String, String>();
        updateValues.forEach((name, value) -> values.put(name.toLowerCase(), value));
        return values;
    }

    // the WHERE equalities taken by visitComparison, by lower-case column name
    public Hashtable getParamTable() {
        // The live table itself, so a caller's changes reach this query.
        return filterValues;
    }

    public static class PendingFilter {
        public final OperatorExpression expression;

        public PendingFilter(String operator) {
            // The expression yields only the operator text.
            this.expression = () -> operator;
        }
    }
}
