/*
 * Models a MERGE statement: a target table from the base statement, a source table, a match
 * condition and a list of operations.
 */
package EvdeVan;

public final class MergeStatement extends BaseStatement {
    private TableReference source;
    private Condition condition;
    private final ColumnList<MergeOperation> operations = new ColumnList<>();

    public MergeStatement(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    public TableReference getSource() {
        return this.source;
    }

    public void setSource(TableReference source) {
        this.source = source;
    }

    public Condition getCondition() {
        return this.condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public ColumnList<MergeOperation> getOperations() {
        return this.operations;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        // The visitor sees this statement first, then target, source and condition. Operations are
        // not visited, and source and condition must be set.
        visitor.visit(this);
        this.table.accept(visitor);
        this.source.accept(visitor);
        this.condition.accept(visitor);
    }

    @Override
    public Object clone() {
        MergeStatement copy = new MergeStatement(this.connectionInfo);
        // copyFrom brings over the base fields. Source and condition are deep-cloned, while the
        // operations are added from this list without being cloned here.
        copy.copyFrom(this);
        copy.source = (TableReference) this.source.clone();
        copy.condition = (Condition) this.condition.clone();
        copy.operations.addAll(this.operations);
        return copy;
    }
}
