/*
 * Abstract column node of a parsed SQL tree, holding a name, an optional alias, a table reference
 * and a typed value that is itself a record. accept sends visitors to their ColumnEntry overload.
 * copyFrom copies the name, the alias and a clone of the value from another entry, but not
 * tableRef, which comes only from the constructor.
 */
package EvdeVan;

public abstract class ColumnEntry<T extends AbstractRecord> extends AbstractRecord {
    protected TableReference tableRef;
    private String name;
    private String alias;
    private T value;

    protected ColumnEntry(TableReference tableRef, String name) {
        this.tableRef = tableRef;
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public String getAlias() {
        return this.alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public TableReference getTable() {
        return this.tableRef;
    }

    public String getQualifier() {
        // Null when the entry has no table, as with the one-argument ColumnRef constructor.
        return this.tableRef == null ? null : this.tableRef.toQualifiedName();
    }

    public T getValue() {
        return this.value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public String asText(String defaultText) {
        // An unnamed column yields the caller's default text.
        return this.name == null ? defaultText : this.name;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(AbstractRecord source) {
        ColumnEntry<T> entry = (ColumnEntry<T>) source;
        this.name = entry.name;
        this.alias = entry.alias;
        // The copy gets its own clone of the value, so changing it does not change the source's
        // value. A null value stays null.
        this.value = entry.value == null ? null : (T) entry.value.clone();
    }
}
