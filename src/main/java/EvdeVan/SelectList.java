package EvdeVan;

/**
 * A function call with its arguments, or, with a null name, the value list of an IN predicate.
 */
public final class SelectList extends ColumnEntry<AbstractRecord> {
    private final ColumnList<AbstractRecord> items;
    private boolean distinct;

    public SelectList(String functionName, ColumnList<AbstractRecord> items) {
        super(null, functionName);
        this.items = items;
    }

    public ColumnList<AbstractRecord> getItems() {
        return this.items;
    }

    public boolean isDistinct() {
        return this.distinct;
    }

    public SelectList setDistinct(boolean distinct) {
        this.distinct = distinct;
        return this;
    }

    /**
     * Each item is cloned rather than sharing the list, so the copy carries its own items. The
     * name, distinct flag and alias are copied over.
     */
    @Override
    public Object clone() {
        ColumnList<AbstractRecord> copies = new ColumnList<>();
        for (AbstractRecord item : this.items)
            copies.add((AbstractRecord) item.clone());
        SelectList copy = new SelectList(getName(), copies).setDistinct(this.distinct);
        copy.setAlias(getAlias());
        return copy;
    }
}
