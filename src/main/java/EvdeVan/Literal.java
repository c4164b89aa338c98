/*
 * Wraps a constant as a column entry whose text is the value's string form, or null for a null
 * value.
 */
package EvdeVan;

public final class Literal extends ColumnEntry<AbstractRecord> {
    private final Object literal;

    public Literal(Object literal) {
        super(null, literal == null ? null : literal.toString());
        this.literal = literal;
    }

    public Object getLiteral() {
        return this.literal;
    }

    @Override
    public boolean isValid() {
        // A literal counts as valid whatever its value, null included.
        return true;
    }

    @Override
    public Object clone() {
        // The clone wraps the same value object and copies the alias.
        Literal copy = new Literal(this.literal);
        copy.setAlias(getAlias());
        return copy;
    }
}
