/*
 * Joins two conditions with an operator string such as AND, forming one node of a condition tree.
 */
package EvdeVan;

public final class LogicalCondition extends Condition {
    private final String operator;
    private final Condition left;
    private final Condition right;

    public LogicalCondition(Condition left, String operator, Condition right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public String getOperator() {
        return this.operator;
    }

    public Condition getLeft() {
        return this.left;
    }

    public Condition getRight() {
        return this.right;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        // Operands are visited before this node, left before right. A null left side is skipped,
        // but right must be set.
        if (this.left != null)
            this.left.accept(visitor);
        this.right.accept(visitor);
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        // The clone deep-copies both subtrees and keeps a null left side null.
        return new LogicalCondition(this.left == null ? null : (Condition) this.left.clone(), this.operator, (Condition) this.right.clone());
    }
}
