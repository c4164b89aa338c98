/*
 * Sends PATCH requests that write row values into a worksheet range and reads back the row indexes
 * returned. When the query has a source statement, execute runs in batch mode: it reads the source
 * table, turns rows that carry the key column into cell blocks, and flushes them in batches.
 * Otherwise it updates a single row from the query parameters. Each response record comes back
 * through processRecord, which derives the row index, stores it as the key value, and either
 * pushes the row or collects a result row for the batch.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class RowUpdateRequest extends ExcelTableQuery implements RequestVisitor, 
	ResponseVisitor {
	
	// Fields
	private boolean batchMode = false;
	/**
	 * Maps each batch row id to the start index of its cell block; processRecord checks returned
	 * row indexes against these keys.
	 */
	private Hashtable indexById;
	private Vector<Properties2> rows;
	/**
	 * Row index of the last record processed, or -1 so that the next record reads its index from
	 * the response.
	 */
	private int lastRowIndex;

	public RowUpdateRequest() {
		super();
		this.indexById = new Hashtable();
		this.rows = new Vector<Properties2>();
		lastRowIndex = -1;
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public void execute(ConnectionProperties2 requestData) throws ConnectorException2 {
		
		initialize(requestData);
		
		// With these settings, records repeat at /json/values and json/rowIndex is named
		// rss:rowIndex, the value that processRecord reads.
		this.request.setValue("repeatelementxpath", "/json/values");
		this.request.setValue("requesttype", "patch");
		this.request.setValue("elementpath", "json/rowIndex");
		this.request.setValue("elementname", "rss:rowIndex");
				
		// Check for a batch.
		if (this.query.getSourceQuery() != null 
			&& this.query.getSourceQuery().getStatement() != null) {
		
			this.batchMode = true;

			try {
				this.executeBatch();
			}
			catch(Exception ex) {
				throw ErrorFactory.wrap(ex, "Batch {0} failed.", "Update");
			}
		
		}
		else {		
			// Without paging support, a Pagination wrapping this request is installed and
			// execution returns without sending anything.
			if (Pagination.supportsPaging(requestData.getPagination()) == false) {
				requestData.setPagination(new Pagination(this));
				return;
			}
		
			this.rowValues = this.queryPlan.getParamTable();
		
			int id = this.findRowId();
		
			this.validateId(id);
		
			String requestBody = this.buildRangeJson(id);
		
			String url = this.buildItemUrl((String) null) 
				+ "/items/" + this.workbookId 
				+ "/workbook/worksheets/" + this.sheetId + "/" + this.targetRange;
			
			this.request.setValue("url", url);
			this.request.setValue("sessionId", this.sessionId);

			this.request.setValue("postdata", requestBody);
		
			this.context.call(new ExcelOnlineReader(), this.request, this);
		}
	}

	private void executeBatch() throws Exception {

		// Get the name of the target table.
		String tableName = this.query.getSourceQuery().getStatement().getTableName();
		
		Workbook workbook = this.connection.getWorkbook();
		
		Table table = workbook.getTable(TableReference.newBuilder(tableName).build());
		
		if (table == null || table.getRowCount() == 0) {			
			return;
		}

		// BatchSize defaults to the table's row count, and a zero or negative value also means one
		// batch for the whole table.
		int batchSize = SettingsUtil.toInt(
			this.connection.getProperty("BatchSize"), 
			table.getRowCount());
		
		if (batchSize <= 0) {			
			batchSize = table.getRowCount();
		}

		RowCursor insertRow = new RowCursor(
			table, 
			this.query,
			this.columnSet,
			this.connection);

		SortedMap<Integer, CellBlock> blocks = 
			new TreeMap<Integer, CellBlock>();
				
		int counter = 0;

		while (table.next()) {
					
			int id = -1;
			
			// Only rows that carry the id column are updated.
			if (table.findColumn(primaryKey) > -1) {
				
				id = SettingsUtil.toInt(table.getString(table.findColumn(primaryKey)));			

				this.validateId(id);

				// Build the row values into the insert cursor.
				CellBlock block = this.buildRowBlock(insertRow, table, -1);

				// Blocks are keyed by start index, so the sorted map gives them to RangeBuilder in
				// row order.
				blocks.put(block.getStartIndex(), block);

				this.indexById.put(id, block.getStartIndex());
				
				// With five keyed rows and BatchSize 2, flushes happen after rows 2, 4 and 5; the
				// last flush happens because counter equals the row count.
				counter++;

				// Check to see if we need to batch this request.				
				if ((counter % batchSize == 0 
					|| counter == table.getRowCount()) 
					&& blocks.size() > 0) {
				
					// Send the request.
					this.flushBatch(blocks);

					blocks.clear();
				}				
			}
						
		}
		
		PropertyUtil.writeResults(this.keyColumns, workbook, this.rows);
	}
	
	private void flushBatch(SortedMap<Integer, CellBlock> blocks) throws Exception {

		if (blocks.size() == 0) {
			throw ErrorFactory.create("Column 'Id' is required when updating rows in Excel Online.");
		}
				
		StringBuilder requestBody = new StringBuilder();
				
		RangeBuilder cellRanges = new RangeBuilder(blocks);
		// The address covers every block in this batch, and the same range is appended to the URL
		// below.
		this.targetRange = "range(address='" + cellRanges.getRange().getAddress() + "')";
		
		String body = this.buildBlockJson(cellRanges);
		
		// Add the body to the overall request.
		requestBody.append("{");
		requestBody.append(SettingsUtil.quoteJson("values", true)).append(":");
		requestBody.append(body);
		requestBody.append("}");
		
		// Send the request.
		String url = this.buildItemUrl((String) null) + "/items/" + this.workbookId + "/workbook/worksheets/" + this.sheetId + "/" + this.targetRange;
		this.request.setValue("url", url);
		this.request.setValue("postdata", requestBody.toString());
		// Reset so that the first record of this response takes its index from rss:rowIndex.
		this.lastRowIndex = -1;

		new RequestExecutor2(
			this.context, this.request, 
			ServiceConfig.fromProperties(this.tableInfo), new ExcelOnlineReader(), this).execute();

	}

	@Override
	public void processRecord(Properties2 data) throws ConnectorException2 {
		
		int rowIndex;
		
		if (this.lastRowIndex < 0) {
			// The first record adds one to the returned rowIndex and later records count on, so a
			// rowIndex of 4 gives 5, then 6 and 7.
			rowIndex = SettingsUtil.toInt(data.getValue("rss:rowIndex"), 0) + 1;
		}
		else {
			rowIndex = this.lastRowIndex + 1;
		}

		this.lastRowIndex = rowIndex;

		// We use the index as ID.
		this.context.setValue(this.primaryKey, SettingsUtil.asString(rowIndex));
		
		if (this.batchMode) {
			
			// Only returned indexes that are keys in indexById add a row to the results written
			// after the batch.
			if (this.indexById.containsKey(rowIndex) == true) {
				
				this.rows.add(this.buildErrorResponse(data));
			}
			
		}
		else {			
			// Building the response.
			this.context.push();			
		}

	}

}
