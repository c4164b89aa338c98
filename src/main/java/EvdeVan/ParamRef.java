/*
 * A parameter in a statement: either a named reference or an inline value, never both.
 */
package EvdeVan;

public final class ParamRef extends ColumnEntry<AbstractRecord> {
    private final Object parameterValue;

    public ParamRef(String name) {
        super(null, name);
        this.parameterValue = null;
    }

    public ParamRef(Object value) {
        super(null, null);
        this.parameterValue = value;
    }

    /**
     * Returns a new named reference that keeps the alias; any inline value is dropped.
     */
    public ParamRef setName(String name) {
        ParamRef copy = new ParamRef(name);
        copy.setAlias(getAlias());
        return copy;
    }

    // False for the placeholder of an argument that was not given.
    public boolean isPresent() {
        // Compares by identity with the shared null placeholder.
        return this.parameterValue != ValueFactory.nullValue();
    }

    public Object getParameterValue() {
        return this.parameterValue;
    }

    @Override
    public Object clone() {
        // Recreates the same form, named if a name is set and otherwise by value, and copies the
        // alias.
        ParamRef copy = getName() != null ? new ParamRef(getName()) : new ParamRef(this.parameterValue);
        copy.setAlias(getAlias());
        return copy;
    }
}
