/*
 * Reads worksheet rows from an Excel Online range a page at a time. With usePagination, execute
 * hands the request to a fetcher picked by the page provider's type. Otherwise it keeps a
 * RowCursor in the state store under "iterator" across calls. A first call builds the range URL,
 * opens the reader and stores the cursor, and a later call with a "rows@next" offset resumes it;
 * fetchRows then adds up to pageSize rows and records the next offset.
 */
package EvdeVan;

public class PagedRowIterator extends ExcelTableQuery implements ResponseVisitor
{	
	private RowCursor rowSource;
	
	/**
	 * processedCount is the row position passed to addRow and starts at the resume offset.
	 * rangeSize stays -1 unless findRowId gives a row; that limits the range to one row and stops
	 * empty rows being skipped.
	 */
	private int processedCount = 0;
	private int startOffset = 0;
	private int rangeSize = -1;
	
	private PageProvider pageProvider;
	private CursorStore stateStore;
	
	@Override
	public void execute(ConnectionProperties2 context) throws ConnectorException2
	{
		initialize(context);
		
		ColumnMeta pkInfo = columnSet.getColumn(primaryKey);
						
		pageProvider = (PageProvider)this.context.getObject("pageprovider");
		((PagingPageProvider)pageProvider).setPagingEnabled(true);
		
		if (usePagination)
		{					
			PagedFetcher fetcher = null;
			pageSize = SettingsUtil.toInt(connection.getProperty("PageSize"), PagedFetcher.defaultPageSize);
			
			// A paging provider with page size zero or more gets a PagingCursor; a non-paging
			// provider with page size -1 gets a PagedResultCursor.
			if (pageProvider instanceof PagingPageProvider && pageSize > -1)
				fetcher = new PagingCursor();
			else if (pageProvider instanceof NonPagingPageProvider && pageSize == -1)
				fetcher = new PagedResultCursor();
			
			this.context.call(fetcher, request);
		}
		else
		{
			stateStore = (CursorStore)context.getObject("statestore");
			
			// Finding a stored cursor means this call continues an open read instead of starting
			// one.
			CursorHolder holder = (CursorHolder)stateStore.get("iterator");
			if (holder != null)
				rowSource = holder.cursor;

			if (rowSource != null && SettingsUtil.isNullOrEmpty(request.getValue("rows@next")))
			{
				// A cursor is already open and no next page was requested.
				return;		
			}
			else if (rowSource != null)
			{
				if (rowSource.hasNext())
				{
					startOffset = SettingsUtil.toInt(request.getValue("rows@next"));		
					processedCount = startOffset;            

					fetchRows();
				}
			}
			else
			{
				String baseUrl = buildItemUrl((String)null);
				String rootUrl = baseUrl + "/items/" + workbookId + "/workbook/worksheets/";
				range = range == null ? this.getUsedRange(this.context, request, rootUrl, sheetId) : range;
				this.setupRequest();

				headerIndex = SettingsUtil.toInt(pkInfo.getProperty("other:headerindex"), 1);
				rangeSize = findRowId();
				
				// If the header row lies past the used range there are no data rows, so nothing is
				// opened or stored.
				if (hasHeader && headerIndex > range.getRowCount())
				{
					return;
				}

				request.setValue("url", getUrl());
				request.setValue("sessionId", sessionId);
				ExcelOnlineReader newSource = new ExcelOnlineReader();
				this.rowSource = new RowCursor(this.context.openReader(newSource, request));

				this.rowSource.setMode(1);
				this.rowSource.setTimeout(SettingsUtil.toInt(request.getValue("Timeout"), 60));
				this.rowSource.setBufferSize(pageSize * 5);
				
	    		CursorHolder newHolder = new CursorHolder(rowSource);
				// The cursor is stored before the first page is read, so the next call finds it
				// and resumes.
				stateStore.put("iterator", newHolder);
				
				fetchRows();
			}
		}
	}	
	
	private String getUrl() throws ConnectorException2 
	{
		UrlBuilder builder = new UrlBuilder(buildItemUrl((String)null))
				.addPathSegments(new String[] { "items", this.workbookId, "workbook", "worksheets", this.sheetId, this.getRangeAddress() })
				.addQuery("$select", ExcelTableQuery.getValueKind(valueRenderOption));

		return builder.build(false);
	}

	protected String getRangeAddress()
	{
		QueryParams queryParams = this.range.getParams();
		
		if (this.showEmptyRows)
		{
			ColumnExclusions.Rule r = this.queryPlan.getColumnExclusions().getRule();
			if (r != null)
			{
				queryParams.setStartColumn(r.getColumn());
				queryParams.setStartRow(r.getRow());
			}
		}
		
		if (rangeSize > -1)
		{
			// Start and end row are the same, so the range is a single row.
			queryParams.setStartRow(rangeSize);
			queryParams.setEndRow(rangeSize);
	
			return queryParams.toRangeString();
		}
		
		// With headerIndex 1 and offset 10 the range starts at row 11; a zero or negative offset
		// leaves it unchanged.
		headerIndex = Math.max(headerIndex, query.getPaging().getOffset() + headerIndex);
		
		int limit = 0; 
		if (query.getPaging().getLimit() > 0)
			limit = limitRows(query.getPaging().getLimit());
		else
			limit = Integer.MAX_VALUE;
		
	 	// Determine the row the query should end on
        int rowEnd = Math.min((range.getRowCount() - headerIndex) + 1, limit) + headerIndex - 1; 		
		// For 50 used rows, headerIndex 1 and limit 10, min(50, 10) + 0 gives end row 10; with no
		// limit, Integer.MAX_VALUE loses inside min, so nothing overflows.
		queryParams.setStartRow(headerIndex);
		queryParams.setEndRow(rowEnd);		
		
		return queryParams.toRangeString();
	}
	
	private int limitRows(int limit)
	{		
		if (limit > 400000)
		{
			if (connection != null && connection.getLog() != null)
				connection.getLog().log(2, LogCategory.GENERAL, "The LIMIT and OFFSET of " + limit + " exceeds the maximum Range supported by Excel Online. Setting Range to 400000 instead.");
						
			return 400000;
		}
		else
		{
			return limit;
		}
	}
		
	private void fetchRows() throws ConnectorException2
	{
		int rowCount = 0;

		try
		{
			while (rowSource.hasNext() && rowCount < pageSize)
			{
				RowValues currentRow = rowSource.next();
				rowCount++;
				
				boolean isEmpty = isEmptyRow(currentRow);						
	       		// Empty rows are dropped only when empty rows are hidden and no single row was
	       		// asked for.
	       		if (isEmpty && showEmptyRows == false && rangeSize < 0)
	       		{
	       			rowSource.skip();
	       		}
	       		else
	       		{
					// Add the record
					this.addRow(currentRow, processedCount, rangeSize, headerIndex);

					rowSource.commit(context);
	       		}

				processedCount++;

				// The token is set only when a full page was read: offset 200 with page size 100
				// gives "300".
				if (rowCount == pageSize)
				{
					// Next page starts at the start offset plus the page size.
	    			pageProvider.setNextPage(SettingsUtil.asString(startOffset + pageSize));
				}
			}
		}
		catch (ConnectorException2 e)
		{
			// The stored cursor is dropped so a failed read is not resumed on the next call.
			stateStore.remove("iterator");
			throw e;
		}       
	}

	@Override
	public String getName()
	{
		return null;
	}

}
