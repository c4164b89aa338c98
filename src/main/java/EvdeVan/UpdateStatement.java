/*
 * An UPDATE statement that adds an optional WHERE condition to what BaseStatement holds, and
 * includes it when the statement is visited or cloned.
 */
package EvdeVan;

public final class UpdateStatement extends BaseStatement {
    private Condition where;

    public UpdateStatement(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    public Condition getWhere() {
        return this.where;
    }

    public void setWhere(Condition where) {
        this.where = where;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        // The order is the statement itself, then its table, then each non-null column value, then
        // the WHERE.
        visitor.visit(this);
        this.table.accept(visitor);
        for (ColumnEntry column : this.columns) {
            if (column.getValue() != null)
                column.getValue().accept(visitor);
        }
        if (this.where != null)
            this.where.accept(visitor);
    }

    @Override
    public Object clone() {
        UpdateStatement copy = new UpdateStatement(this.connectionInfo);
        copy.copyFrom(this);
        // The WHERE is cloned here on its own, so the copy never shares that condition with this
        // statement.
        copy.where = this.where == null ? null : (Condition) this.where.clone();
        return copy;
    }
}
