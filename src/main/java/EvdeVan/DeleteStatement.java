/*
 * A DELETE statement: the table held by BaseStatement plus an optional WHERE condition. accept
 * visits the statement, then its table, then the condition when there is one; clone gives a copy
 * with a cloned condition.
 */
package EvdeVan;

public final class DeleteStatement extends BaseStatement {
    private Condition where;

    public DeleteStatement(ConnectionInfo connectionInfo) {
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
        visitor.visit(this);
        this.table.accept(visitor);
        // A DELETE without a condition is visited as the statement and its table only.
        if (this.where != null)
            this.where.accept(visitor);
    }

    @Override
    public Object clone() {
        DeleteStatement copy = new DeleteStatement(this.connectionInfo);
        copy.copyFrom(this);
        // The copy gets its own clone of the condition rather than the same object; a null where
        // stays null.
        copy.where = this.where == null ? null : (Condition) this.where.clone();
        return copy;
    }
}
