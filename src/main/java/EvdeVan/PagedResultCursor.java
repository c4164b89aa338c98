/*
 * Reads a worksheet range one page at a time. execute sets the first page's rows, starting either
 * from headerIndex or from a saved nextRange, and then fetches. processRecord counts each returned
 * row. Once a page is full and rows remain, initPaging moves the range forward and hands its
 * address to the page provider.
 */
package EvdeVan;

public class PagedResultCursor extends PagedFetcher
{
  private int rowsRead = 0;
  private int pageRows = 0;

  @Override
  public void execute(ConnectionProperties2 connProps) throws ConnectorException2
  {
    initialize(connProps);

    if (StringUtil.isNullOrEmpty(this.nextRange))
    {
      this.range.setStartRow(this.headerIndex);
      this.range.setEndRow(Math.min(this.lastRow, this.headerIndex + this.pageSize - 1));
    }
    else
    {
      this.range = new CellRange(this.nextRange);
      // A resumed range is capped at pageSize rows and at lastRow; e.g. start 10, end 200,
      // pageSize 50 and lastRow 100 give an end row of 59.
      int end = Math.min(Math.min(this.range.getEndRow(), this.range.getStartRow() + this.pageSize - 1), this.lastRow);

      this.range.setEndRow(end);
    }

    this.nextRange = this.range.getAddress();
    // rowsRead is counted from the header row, so on resume it continues from the range's start.
    this.rowsRead = this.range.getStartRow() - this.headerIndex;

    buildQuery();
    fetchWithRetry(true);
  }

  @Override
  public void processRecord(Properties2 row)
    throws ConnectorException2
  {
    // All-null rows are dropped unless showEmptyRows is set, but they are still counted so that
    // later row numbers stay aligned.
    boolean include = !((!this.showEmptyRows) && hasOnlyNullValues(row));
    if (include)
    {
      fillRow(row, rowsRead, this.rowId, this.headerIndex);
      pushRow(this.context, row);
    }
    rowsRead += 1;
    this.pageRows += 1;
    if ((this.pageRows == this.pageSize) && (rowsRead < this.rowsToRead))
      initPaging();
  }

  // Moves the range to the rows following the current one.
  private void initPaging()
  {
    this.range.setStartRow(Math.min(this.lastRow, this.range.getEndRow() + 1));
    this.range.setEndRow(Math.min(this.lastRow, this.range.getStartRow() + this.pageSize - 1));

    this.nextRange = this.range.getAddress();

    this.pageProvider.setNextPage(this.nextRange);
  }
}
