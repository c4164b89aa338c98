package EvdeVan;

public final class SelectList extends ColumnEntry<AbstractRecord> {
    private final ColumnList<AbstractRecord> items;

    public SelectList(String functionName, ColumnList<AbstractRecord> items) {
        super(null, functionName);
        this.items = items;
    }

    public ColumnList<AbstractRecord> getItems() {
        return this.items;
    }

    @Override
    public Object clone() {
        ColumnList<AbstractRecord> copies = new ColumnList<>();
        for (AbstractRecord item : this.items)
            copies.add((AbstractRecord) item.clone());
        SelectList copy = new SelectList(getName(), copies);
        copy.setAlias(getAlias());
        return copy;
    }
}
