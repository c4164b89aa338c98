package EvdeVan;

// One record of a row cursor: the cells of a worksheet row.
public class RowValues {
    private final Properties2 item;

    public RowValues(Properties2 item) {
        this.item = item;
    }

    public Properties2 getItem() {
        return item;
    }
}
