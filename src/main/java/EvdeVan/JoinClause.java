/*
 * Holds one join condition of the SQL model: a left operand, the operator text and a right
 * operand, fixed at construction.
 */
package EvdeVan;

public final class JoinClause extends AbstractRecord {
    private final AbstractRecord left;
    private final String operator;
    private final AbstractRecord right;

    public JoinClause(AbstractRecord left, String operator, AbstractRecord right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public AbstractRecord getLeft() {
        return this.left;
    }

    public String getOperator() {
        return this.operator;
    }

    public AbstractRecord getRight() {
        return this.right;
    }

    @Override
    public Object clone() {
        // Clones both operands, allowing a null left; the operator string is shared because
        // strings cannot change.
        return new JoinClause(this.left == null ? null : (AbstractRecord) this.left.clone(), this.operator, (AbstractRecord) this.right.clone());
    }
}
