/*
 * Appends rows to a worksheet by sending patch requests that write cell values into the range just
 * below the sheet's used range. execute sets up the shared request for a patch whose response
 * repeats over /json/values and carries a row index, and builds the column set. It then takes one
 * of three paths: a chunked copy of a source query's table, a single range write when paging is
 * supported, or handing a Pagination over this object back to the caller. Both write paths fetch
 * the used range once and keep it in range. Each response row comes back through processRecord,
 * which numbers inserted rows and either collects them for batch results or pushes them to the
 * context.
 */
package EvdeVan;

import java.util.Iterator;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ExcelInsertStatement extends ExcelTableQuery implements RequestVisitor, ResponseVisitor {
   /**
    * Set only when a source query is present; processRecord uses it to choose between collecting
    * rows into pendingRows and pushing them at once.
    */
   private boolean batched = false;
   private Vector<Properties2> pendingRows = new Vector();
   /**
    * -1 means no row index is known yet; the first processed record seeds it.
    */
   private int rowIndex = -1;

   @Override
   public void execute(ConnectionProperties2 properties) throws ConnectorException2 {
      this.initialize(properties);
      if(this.definedTable) {
         throw ErrorFactory.create("[{0}] statement with range is not supported", "INSERT");
      }

      // processRecord reads the rss:rowIndex element named here, once per repeated element under
      // /json/values.
      this.request.setIndexedValue("repeatelementxpath", "/json/values", 0);
      this.request.setValue("requesttype", "patch");
      this.request.setIndexedValue("elementpath", "json/rowIndex", 0);
      this.request.setIndexedValue("elementname", "rss:rowIndex", 0);
      this.columnSet = this.buildColumns(this.connection, this.query.getStatement());
      if(this.query.getSourceQuery() != null && this.query.getSourceQuery().getStatement() != null) {
         this.batched = true;

         try {
            this.executeBatch();
         } catch (Exception e) {
            throw ErrorFactory.wrap(e, "Batch {0} failed. " + StringUtil.getMessage(e), "Insert");
         }
      } else if(Pagination.supportsPaging(properties.getPagination())) {
         String baseUrl = this.buildItemUrl((String)null) + "/items/" + this.workbookId + "/workbook/worksheets/";
         this.range = this.range == null?this.getUsedRange(this.context, this.request, baseUrl, this.sheetId):this.range;
         // A non-empty used range ending at row 5 gives start row 6; an empty used range adds
         // nothing, so its end row itself is written.
         int startRow = this.range.getEndRow() + (this.range.isEmpty()?0:1);
         this.validateId(startRow);
         String postData = this.buildRangeJson(startRow);
         String url = this.buildItemUrl((String)null) + "/items/" + this.workbookId + "/workbook/worksheets/" + this.sheetId + "/" + this.targetRange;
         this.request.setValue("url", url);
         this.request.setValue("postdata", postData);
         this.context.call(new ExcelOnlineReader(), this.request, this);
      } else {
         // No request is sent on this path; the caller receives a Pagination built on this
         // statement instead.
         properties.setPagination(new Pagination(this));
      }

   }

   // Sends the source table's rows in chunks of at most BatchSize rows
   private void executeBatch() throws Exception {
      String tableName = this.query.getSourceQuery().getStatement().getTableName();
      Workbook workbook = this.connection.getWorkbook();
      Table table = workbook.getTable(TableReference.newBuilder(tableName).build());
      if(table != null && table.getRowCount() > 0) {
         TreeMap rows = new TreeMap();
         RowCursor cursor = new RowCursor(table, this.query, this.columnSet, this.connection);
         int sent = 0;
         int pending = 0;
         String baseUrl = this.buildItemUrl((String)null) + "/items/" + this.workbookId + "/workbook/worksheets/";
         // A missing BatchSize falls back to the table's row count, and the check below does the
         // same for zero or negative values, so the whole table goes in one chunk.
         int batchSize = StringUtil.toInt(this.connection.getProperty("BatchSize"), table.getRowCount());
         if(batchSize <= 0) {
            batchSize = table.getRowCount();
         }

         this.range = this.range == null?this.getUsedRange(this.context, this.request, baseUrl, this.sheetId):this.range;
         int startRow = this.range.getEndRow() + (this.range.isEmpty()?0:1);

         while(table.next()) {
            ExcelTableQuery.CellBlock block = this.buildRowBlock(cursor, table, -1);
            rows.put(pending++, block);
            // pending returns to 0 after each flush, so the modulo test only fires at exactly
            // batchSize; the second test flushes the remainder. For 10 rows and batch size 4,
            // chunks of 4, 4 and 2 are sent.
            if(pending % batchSize == 0 || sent + pending == table.getRowCount()) {
               this.sendChunk(rows, startRow, pending);
               // Moves the target down so the next chunk lands directly below the rows just
               // written.
               startRow += pending;
               sent += pending;
               pending = 0;
               rows.clear();
            }
         }

         // Runs after every chunk is sent, over the rows that processRecord gathered from all
         // chunk responses.
         PropertyUtil.writeResults(this.keyColumns, workbook, this.pendingRows);
      }
   }

   private void sendChunk(SortedMap<Integer, ExcelTableQuery.CellBlock> rows, int startRow, int count) throws Exception {
      StringBuilder builder = new StringBuilder();
      ExcelTableQuery.RangeBuilder rangeBuilder = new ExcelTableQuery.RangeBuilder(rows);
      // The second argument is count - 1, so a 4-row chunk starting at row 6 passes 6 and 3.
      this.targetRange = rangeBuilder.buildAddress(startRow, count - 1);
      String values = this.buildBlockJson(rangeBuilder);
      builder.append("{");
      builder.append(StringUtil.quoteJson("values", true)).append(":");
      builder.append(values);
      builder.append("}");
      // The range address goes into the URL, and the session id is sent with the request so every
      // chunk uses the same workbook session.
      String url = this.buildItemUrl((String)null) + "/items/" + this.workbookId + "/workbook/worksheets/" + this.sheetId + "/Range(address=\'" + this.targetRange + "\')";
      this.request.setValue("url", url);
      this.request.setValue("sessionId", this.sessionId);
      this.request.setValue("postdata", builder.toString());
      RequestExecutor2 executor = new RequestExecutor2(this.context, this.request, ServiceConfig.fromProperties(this.tableInfo), new ExcelOnlineReader(), this);
      executor.execute();
   }

   private ColumnMetaSet buildColumns(ConnectionContext connection, BaseStatement statement) throws ConnectorException2 {
      ColumnMetaSet columns = PropertyUtil.getColumnSet(this.context, statement.getTable().getSchemaName(), statement.getTable().getCatalogName(), statement.getTableName());
      Iterator iterator = statement.getColumns().iterator();

      while(iterator.hasNext()) {
         EvdeVan.ColumnEntry column = (EvdeVan.ColumnEntry)iterator.next();
         String name = column.getName();
         // Only column references not already in the table's column set are checked; those found
         // are kept unchanged.
         if(column instanceof ColumnRef && columns.indexOf(name) < 0) {
            // With a header row, column names must match existing headers, so an unknown name
            // fails.
            if(this.hasHeader) {
               throw ErrorFactory.columnNotFound("The column [{0}] does not exist", new Object[]{name});
            }

            // Without a header, the name itself must be a column letter such as A or XFD, and it
            // is then added as a new column with type 12 and size 255.
            if(!CellAddress.isValidColumn(name)) {
               throw ErrorFactory.create("Column \'{0}\' is outside the valid range (A to XFD).", name);
            }

            columns.add(new ColumnMeta(name, 12, 255));
         }
      }

      return columns;
   }

   @Override
   public String getName() {
      return null;
   }

   @Override
   public void processRecord(Properties2 row) throws ConnectorException2 {
      if(this.rowIndex < 0) {
         // StringUtil.toInt falls back to 0 when the value is missing, so the first key becomes 1;
         // a returned index of 5 gives keys 6, 7 and so on for later records.
         this.rowIndex = StringUtil.toInt(row.getValue("rss:rowIndex"), 0) + 1;
      }

      this.context.setValue(this.primaryKey, StringUtil.asString(this.rowIndex++));
      if(this.batched) {
         this.pendingRows.add(this.buildErrorResponse(row));
      } else {
         this.context.push();
      }

   }
}
