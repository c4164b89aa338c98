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

    public Object getParameterValue() {
        return this.parameterValue;
    }

    @Override
    public Object clone() {
        ParamRef copy = getName() != null ? new ParamRef(getName()) : new ParamRef(this.parameterValue);
        copy.setAlias(getAlias());
        return copy;
    }
}
