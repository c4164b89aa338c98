package EvdeVan;

public final class FilterClause implements SqlElement {
    private final AbstractRecord expression;
    private final boolean descending;

    public FilterClause(AbstractRecord expression, boolean descending) {
        this.expression = expression;
        this.descending = descending;
    }

    public AbstractRecord getExpression() {
        return this.expression;
    }

    public boolean isDescending() {
        return this.descending;
    }

    @Override
    public Object clone() {
        return new FilterClause((AbstractRecord) this.expression.clone(), this.descending);
    }
}
