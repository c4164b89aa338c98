/*
 * Abstract SQL condition node that sends visitors to their Condition overload.
 */
package EvdeVan;

public abstract class Condition extends AbstractRecord {

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }
}
