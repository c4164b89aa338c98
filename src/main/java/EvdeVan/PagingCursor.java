package EvdeVan;

// Reads a worksheet one range page of PageSize rows a call; the next range is handed on as rows@next.
public class PagingCursor extends PagedFetcher {
    private int pageRows = 0;

    @Override
    public void execute(ConnectionProperties2 connProps) throws ConnectorException2 {
        initialize(connProps);
        // The first call starts at the header row; later calls resume at the range handed on.
        CellRange page = StringUtil.isNullOrEmpty(this.nextRange) ? this.range.copy() : new CellRange(this.nextRange);
        if (StringUtil.isNullOrEmpty(this.nextRange))
            page.setStartRow(this.headerIndex);
        this.range = page;
        // The loop repeats only while fetchWithRetry changed pageSize; an unchanged size ends it.
        for (int size = -1; size != this.pageSize; ) {
            // a payload too large halves the page size: the page is read again
            size = this.pageSize;
            page.setEndRow(Math.min(this.lastRow, page.getStartRow() + this.pageSize - 1));
            if (page.getStartRow() > page.getEndRow())
                return;
            buildQuery();
            try {
                fetchWithRetry(this.pageSize > 2);
            } catch (ConnectorException2 e) {
                // An error after the page size changed is dropped, and the smaller page is read
                // again.
                if (size == this.pageSize)
                    throw e;
            }
        }
        // The next range starts one row after this page, e.g. a page ending at row 50 hands on row
        // 51.
        if (page.getEndRow() < this.lastRow)
            this.pageProvider.setNextPage(CellRange.toColumnName(page.getStartColumn()) + (page.getEndRow() + 1) + ":" + page.getEndColumnName() + (page.getEndRow() + 1));
    }

    @Override
    public void processRecord(Properties2 row) throws ConnectorException2 {
        if (this.showEmptyRows || !hasOnlyNullValues(row)) {
            fillRow(row, this.pageRows, this.rowId, this.range.getStartRow());
            pushRow(this.context, row);
        }
        // Skipped empty rows still count, so later rows keep their position within the page.
        this.pageRows++;
    }
}
