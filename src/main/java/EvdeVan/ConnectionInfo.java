package EvdeVan;

public class ConnectionInfo {
    public boolean streaming;

    // the key clause of a CREATE TABLE, or null when the target writes none
    public String buildPrimaryKey(ColumnList<ColumnSpec> columns) throws Exception {
        return null;
    }
}
