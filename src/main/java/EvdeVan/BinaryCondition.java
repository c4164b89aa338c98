package EvdeVan;

/**
 * A comparison of two operands by one operator.
 */
public class BinaryCondition extends Condition {
    private final AbstractRecord left;
    private final ComparisonOperator operator;
    private final AbstractRecord right;

    public BinaryCondition(AbstractRecord left, ComparisonOperator operator, AbstractRecord right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public AbstractRecord getLeft() {
        return this.left;
    }

    public ComparisonOperator getOperator() {
        return this.operator;
    }

    public AbstractRecord getRight() {
        return this.right;
    }

    @Override
    public Object clone() {
        // The operands are cloned and the operator is shared. A null operand stays null.
        return new BinaryCondition(this.left == null ? null : (AbstractRecord) this.left.clone(), this.operator,
                this.right == null ? null : (AbstractRecord) this.right.clone());
    }
}
