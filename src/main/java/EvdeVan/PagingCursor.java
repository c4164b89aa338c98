package EvdeVan;

// Reads a worksheet one range page a call; the next range is handed on as rows@next.
public class PagingCursor extends PagedFetcher {
    private int pageRows = 0;

    @Override
    public void execute(ConnectionProperties2 connProps) throws ConnectorException2 {
        initialize(connProps);
        CellRange page = StringUtil.isNullOrEmpty(this.baseUrl) ? this.range.copy() : new CellRange(this.baseUrl);
        if (StringUtil.isNullOrEmpty(this.baseUrl))
            page.setStartRow(this.headerIndex);
        page.setEndRow(Math.min(this.lastRow, page.getStartRow() + this.pageSize - 1));
        if (page.getStartRow() > page.getEndRow())
            return;
        this.range = page;
        this.baseUrl = page.getAddress();
        buildQuery();
        fetchWithRetry(true);
        if (page.getEndRow() < this.lastRow) {
            page.setStartRow(page.getEndRow() + 1);
            page.setEndRow(page.getStartRow());
            this.pageProvider.setNextPage(page.getAddress());
        }
    }

    @Override
    public void processRecord(Properties2 row) throws ConnectorException2 {
        if (this.showEmptyRows || !hasOnlyNullValues(row)) {
            fillRow(row, this.pageRows, this.headerRow, this.range.getStartRow());
            for (String name : row.getNames())
                this.context.setValue(name, row.getValue(name));
            this.context.push();
        }
        this.pageRows++;
    }
}
