/*
 * Column reference node built from a name and an optional table. It matches names ignoring case,
 * reports an unknown data type and counts as expandable.
 */
package EvdeVan;

public class ColumnRef extends ColumnEntry {

    public ColumnRef(String name) {
        super(null, name);
    }

    public ColumnRef(TableReference tableRef, String name) {
        super(tableRef, name);
    }

    public boolean matches(String column) {
        return StringUtil.equalsIgnoreCase(getName(), column);
    }

    @Override
    public boolean isExpandable() {
        return true;
    }

    public DataType getDataType() {
        return DataType.unknown();
    }

    @Override
    public Object clone() {
        // The copy is built with the same table reference, then copyFrom fills in the name, the
        // alias and a clone of the value.
        ColumnRef copy = new ColumnRef(this.tableRef, getName());
        copy.copyFrom(this);
        return copy;
    }
}
