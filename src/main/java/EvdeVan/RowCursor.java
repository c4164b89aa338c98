package EvdeVan;

// The rows of a batch, read column by column name.
public class RowCursor {
    public String[] columnNames = new String[0];
}
