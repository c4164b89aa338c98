/*
 * Reads worksheet rows from a remote workbook in pages sized to stay under a payload limit.
 * initialize() builds the worksheet base URL, fetches the used range when none is set, and copies
 * session headers. initPaging() then either targets the single row named by rowId or computes how
 * many rows to read and the page size. Page sizes are stored under AdjustedPageSize in the
 * context's local store, which computePageSize() prefers over settings. fetchWithRetry() halves
 * the page size and stores the smaller size when the response is too large.
 */
package EvdeVan;

public abstract class PagedFetcher extends ExcelTableQuery implements RequestVisitor, ResponseVisitor
{

	protected PageProvider pageProvider;
	/**
	 * Static and mutable, so a change applies to every instance.
	 */
	public static int maxBytes= 5000000; 
	public static int defaultPageSize= 20000; 
	protected ColumnMeta metadata;
	protected RequestHeaders requestContext;
	protected String nextRange= null;
	protected String sharedBaseUrl= null;
	protected int rowId; 
	protected int rowsToRead; 
	protected int lastRow;

	protected void fetchWithRetry(boolean canRetry) throws ConnectorException2
	{
		try 
		{
			context.call(new ExcelOnlineReader(),  request, this); 
		} catch (ConnectorException2 e)
		{
			String error= SettingsUtil.getMessage(e); 
			if (SettingsUtil.contains(error, "ResponsePayloadSizeLimitExceeded", true) &&
					canRetry)
			{
				// Halves the page while keeping it even and at least 2: 20000 gives 10000, and 6
				// gives 3, which is rounded down to 2. The new size is stored and logged, and the
				// failure is rethrown as a new error wrapping the original.
				int newSize= Math.max(2, pageSize / 2); 
				if (newSize % 2 != 0) newSize--; 
				pageSize= newSize; 
				saveAdjustedPageSize(SettingsUtil.asString(newSize)); 
				if (connection.getLog() != null) connection.getLog().log(2, LogCategory.STATEMENTS, "Payload too large or range exceeds limit. Reducing PageSize to " + newSize + " and retrying."); 
				throw SqlExceptionFactory.create(new ErrorInfoReader(ErrorCode.HTTP, 262146, 
						SettingsUtil.replaceMessage(error, "Payload too large or range exceeds limit. Reducing PageSize and retrying.")), e); 
			}
			throw e; 
		}
	}

	protected void buildQuery() throws ConnectorException2
	{
		setupRequest(); 
		request.setValue("url", sharedBaseUrl + range.getParams().toRangeString() + "?$select=" + getValueKind(valueRenderOption));
		request.setValue("sessionId", sessionId);
	}

	protected int computePageSize() throws ConnectorException2
	{
		// A size stored by an earlier call or retry wins and skips every cap below. Otherwise, for
		// example, PageSize 20000 with 50000 rows to read and 500 columns gives maxRows 10000, so
		// the page is 10000. A PageSize of -1, or one above defaultPageSize, falls back to
		// defaultPageSize.
		String size = SettingsUtil.asString(PropertyUtil.get(PropertyUtil.getLocalStore(context), "AdjustedPageSize"));
		if (!SettingsUtil.isNullOrEmpty(size))
			return SettingsUtil.toInt(size, defaultPageSize);
		int settingsSize = connection.getIntProperty("PageSize", defaultPageSize); 
		int pageSize = (settingsSize != -1  &&  settingsSize <= defaultPageSize) ? settingsSize : defaultPageSize; 
		pageSize = Math.min(pageSize, rowsToRead); 
		int columnCount = SettingsUtil.toInt(metadata.getProperty("other:columncount"), 1); 
		// caps the page so that rows times columns stays within maxBytes
		int maxRows= Math.max(2, maxBytes / columnCount); 
		if (pageSize > maxRows) pageSize = maxRows; 
		saveAdjustedPageSize(SettingsUtil.asString(pageSize));
		return pageSize;
	}

	@Override
	protected void initialize(ConnectionProperties2 properties) throws ConnectorException2
	{
		super.initialize(properties);
		
		String baseUrl= buildItemUrl((String) null);
		// Ends with "/" so that buildQuery can append the range string directly.
		sharedBaseUrl = baseUrl + "/items/" + workbookId + "/workbook/worksheets/" + sheetId + "/"; 
		this.range = this.range != null ? this.range : getUsedRange(properties, 
								  request, 
								  baseUrl + "/items/" + workbookId + "/workbook/worksheets/", 
								  sheetId);
		
		requestContext = range.getHeaders();
		applySessionHeaders(requestContext);
		
		metadata= columnSet.getColumn(primaryKey); 
		pageProvider= (PageProvider) context.getObject("pageprovider");
		
		this.nextRange= request.getValue("rows@next"); 
		rowId= findRowId();
		// Runs last because it needs the metadata, range and rowId set above.
		initPaging(); 
	}

	private void applySessionHeaders(RequestHeaders headers)
	{
		ColumnExclusions.Session session= queryPlan.getColumnExclusions().getSession(); 
		if (session != null)
		{
			headers.setSessionId(session.getSessionId());
			headers.setSessionName(session.getSessionName());
		}
	}
	
	private void initPaging() throws ConnectorException2
	{
		// A positive rowId narrows the request to that one row, with both bounds, the header index
		// and the page size set for it.
		if (hasRowId())
		{
			requestContext.setFirstRow(rowId);
			requestContext.setLastRow(rowId);
			rowsToRead= pageSize= 1;
			lastRow= rowId; 
			headerIndex= rowId; 
		}
		else
		{
			// The header index is the larger of the column's header index (default 1) and the
			// paging offset plus the current index. A limit of 0 or less means no limit.
			// rowsToRead must be set before computePageSize(), which caps the page by it; with 100
			// used rows, header index 1 and no limit, 100 rows are read and lastRow is 100.
			headerIndex= Math.max(SettingsUtil.toInt(metadata.getProperty("other:headerindex"), 1), query.getPaging().getOffset() + headerIndex);
			int limit= query.getPaging().getLimit() > 0 ? query.getPaging().getLimit() : Integer.MAX_VALUE; 
			rowsToRead= Math.min(range.getRowCount() - headerIndex + 1, limit); 
			pageSize= computePageSize(); 
			lastRow= rowsToRead + headerIndex -1; 
		}
	}

	protected boolean hasRowId()
	{
		return rowId > 0;
	}

	private void saveAdjustedPageSize(String size) throws ConnectorException2
	{
		PropertyUtil.put(PropertyUtil.getLocalStore(context), "AdjustedPageSize", size);
	}
	
	@Override
	public String getName()
	{
		return ""; 
	}
	
}
