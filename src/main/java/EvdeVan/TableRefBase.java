package EvdeVan;

public abstract class TableRefBase extends BinaryCondition {

    // the subquery travels as a StarColumnRef so that the alias checks walk into it
    protected TableRefBase(AbstractRecord record, ComparisonOperator operator, AbstractRecord subquery) {
        super(record, operator, new StarColumnRef((CloneableSourceWrapper) subquery));
    }

    public AbstractRecord getRecord() {
        return getLeft();
    }
}
