package EvdeVan;

public class PagedResultCursor extends PagedFetcher
{
  private static int totalRows = 0;
  private int pageRows = 0;

  @Override
  public void execute(ConnectionProperties2 connProps) throws ConnectorException2
  {
    prepare(connProps);

    if (StringUtil.isNullOrEmpty(this.rangeAddress))
    {
      this.range.setStartRow(this.startRow);
      this.range.setEndRow(Math.min(this.lastRow, this.startRow + this.pageSize - 1));
    }
    else
    {
      this.range = RangeParser.parse(this.rangeAddress);
      int start = Math.min(Math.min(this.range.getEndRow(), this.range.getStartRow() + this.pageSize - 1), this.lastRow);

      this.range.setEndRow(start);
    }

    this.rangeAddress = (this.sheetPrefix + this.range.toAddress());

    buildQuery();
    fetchWithRetry(true);
  }

  @Override
  public void processRow(Properties2 row)
    throws ConnectorException2
  {
    boolean include = !((!this.disableFilter) && isFilteredOut(row));
    if (include)
    {
      emitRow(row, totalRows, this.header, this.startRow);
      this.output.push();
    }
    totalRows += 1;
    this.pageRows += 1;
    if ((this.pageRows == this.pageSize) && (totalRows < this.rowLimit))
      initPaging();
  }

  // Moves the range to the rows following the current one.
  private void initPaging()
  {
    this.range.setStartRow(Math.min(this.lastRow, this.range.getEndRow() + 1));
    this.range.setEndRow(Math.min(this.lastRow, this.range.getStartRow() + this.pageSize - 1));

    this.rangeAddress = (this.sheetPrefix + this.range.toAddress());

    this.pageProvider.requestRange(this.rangeAddress);
  }
}
