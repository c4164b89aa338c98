/*
 * An immutable SQL element that holds a join type, a table reference and an optional condition.
 */
package EvdeVan;

public final class UnionQuery implements SqlElement {
    private final String joinType;
    private final TableReference table;
    private final Condition condition;

    public UnionQuery(String joinType, TableReference table, Condition condition) {
        this.joinType = joinType;
        this.table = table;
        this.condition = condition;
    }

    public String getJoinType() {
        return this.joinType;
    }

    public TableReference getTable() {
        return this.table;
    }

    public Condition getCondition() {
        return this.condition;
    }

    @Override
    public Object clone() {
        // A deep copy: the table and the condition are cloned too, and a null condition stays
        // null; a null table makes this throw.
        return new UnionQuery(this.joinType, (TableReference) this.table.clone(), this.condition == null ? null : (Condition) this.condition.clone());
    }
}
