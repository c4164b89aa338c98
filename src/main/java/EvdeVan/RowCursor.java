package EvdeVan;

// The rows of a batch, read column by column name; or the records an operation streams, read one at a time.
public class RowCursor {
    public String[] columnNames = new String[0];
    private ItemReader reader;
    private Properties2 current;
    private int timeout;
    private int bufferSize;

    public RowCursor(Table table, QueryPlan query, ColumnMetaSet columns, ConnectionContext connection) {
        columnNames = new String[table.getColumns().size()];
        for (int i = 0; i < columnNames.length; i++)
            columnNames[i] = table.getColumns().get(i).getName();
    }

    public RowCursor(ItemReader reader) {
        this.reader = reader;
    }

    public boolean hasNext() throws ConnectorException2 {
        return reader.hasMore();
    }

    public RowValues next() throws ConnectorException2 {
        current = reader.read();
        ((RssItemWrapper) current).setWritable(true);
        return new RowValues(current);
    }

    // the record just read is left out
    public void skip() {
        current = null;
    }

    // pushes the record just read as a row of the operation
    public void commit(ConnectionProperties2 context) throws ConnectorException2 {
        ExcelTableQuery.pushRow(context, current);
    }

    public void setMode(int mode) throws ConnectorException2 {
        reader.setRecordType(mode);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }
}
