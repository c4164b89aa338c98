/*
 * A star column entry whose value is a subquery; clone starts from an empty entry and fills it
 * through copyFrom.
 */
package EvdeVan;

public final class StarColumnRef extends ColumnEntry<CloneableSourceWrapper> {

    public StarColumnRef(CloneableSourceWrapper subquery) {
        super(null, null);
        setValue(subquery);
    }

    @Override
    public Object clone() {
        StarColumnRef copy = new StarColumnRef(null);
        copy.copyFrom(this);
        return copy;
    }
}
