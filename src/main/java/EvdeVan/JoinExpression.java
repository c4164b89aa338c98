/*
 * A column entry whose value is a JoinClause, built with null for both ColumnEntry arguments;
 * clone copies every field through copyFrom.
 */
package EvdeVan;

public final class JoinExpression extends ColumnEntry<JoinClause> {

    public JoinExpression(JoinClause clause) {
        super(null, null);
        setValue(clause);
    }

    @Override
    public Object clone() {
        JoinExpression copy = new JoinExpression(null);
        copy.copyFrom(this);
        return copy;
    }
}
