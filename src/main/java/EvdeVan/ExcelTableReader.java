/*
 * Lists the worksheets of a drive's workbooks as tables. execute loads the file list, submits one
 * worksheet request per file to a task pool, and waits until every request has reported back
 * through onSuccess or onFailure. It then writes one table record per DefineTables entry and one
 * per discovered sheet. The callbacks share worksheetsByIndex, keyed by the counter given at
 * submission, and completedCount, which waitForCompletion compares with requestCount. The first
 * reported error is kept and rethrown once all requests finish, and after loading starts the pool
 * is shut down and workbook sessions cleared even if a later step throws.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

public class ExcelTableReader extends ExcelTableQuery implements TaskListener, ResponseVisitor {
  /**
   * Passed to makeUniqueName for every record written, so all records of one run share the same
   * map.
   */
  private Hashtable nameMap = new Hashtable();
  private String catalogName;
  private String schemaName;
  /**
   * Sheets found by each worksheet request, keyed by its submission index; writeTables walks keys
   * 0 to requestCount-1, so output follows submission order, not finish order.
   */
  private final Hashtable<Integer, Vector<SheetInfo>> worksheetsByIndex = new Hashtable<Integer, Vector<SheetInfo>>();
  /**
   * Incremented once per finished request, whether it succeeded or failed; waitForCompletion polls
   * it against requestCount.
   */
  private AtomicInteger completedCount = new AtomicInteger(0);
  /**
   * First error reported by any request; later errors are dropped.
   */
  private ConnectorException failure = null;
  /**
   * Number of submitted requests, and also the next index handed to submitWorksheetRequest.
   */
  private int requestCount = 0;

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void execute(ConnectionProperties2 params) throws ConnectorException2 {
    // Without a connection nothing is listed and no records are pushed.
    if (!PropertyUtil.hasConnection(params))
      return;
    initialize(params);
    this.catalogName = connection.getCatalogName();
    // The SchemaName request value wins; the connection's default schema is used only when it is
    // null or empty.
    this.schemaName = request.getValue("SchemaName");
    if (StringUtil.isNullOrEmpty(this.schemaName))
      this.schemaName = connection.getDefaultSchema();
    // The ExcelOnline schema yields no tables from this reader.
    if (StringUtil.equalsIgnoreCase(this.schemaName, "ExcelOnline")) {
      return;
    }

    RequestContext2 rc = createRequestContext();
    TableList tsm = TableListFactory.create(rc);
    String maxThreadString = connection.getProperty("MaxThreads");
    // MaxThreads caps how many worksheet requests run at once, with 5 as the fallback passed to
    // StringUtil.toInt.
    int maxConcurrency = StringUtil.toInt(maxThreadString, 5);
    TaskRunner threadPool = new TaskRunner(this, maxConcurrency);
    try {
      tsm.load();
      for (WorksheetInfo file : tsm.getFiles()) {
        // requestCount++ hands the current count to the request, so three files get indices 0, 1
        // and 2 and leave requestCount at 3.
        submitWorksheetRequest(file.getNode(), rc.driveId, "id", threadPool, requestCount++, rc, file);
      }

      // Records must not be written before this returns, because callbacks are still filling
      // worksheetsByIndex.
      waitForCompletion();
      // A failure of any single request aborts the listing before any record is pushed.
      if (failure != null)
        throw failure;

      writeTables();
    } finally {
      threadPool.shutdown();
      WorkbookSessionManager sessionManager = new WorkbookSessionManager(context, request);
      sessionManager.clearAllSessions();
    }
  }

  /**
   * Builds the context shared by file listing and every worksheet request; it carries the workbook
   * id, the Workbook filter and folderId as root.
   */
  private RequestContext2 createRequestContext() throws ConnectorException2 {
    RequestContext2 rc = new RequestContext2(context, request, connection, useSearchApi, tableInfo, ExcelTableQuery.getConnectionOptions(connection));
    ConfigReader config = getSchema(context, catalogName, this.schemaName);
    rc.workbookId = ExcelTableQuery.getWorkbookId(connection, true);
    rc.filter = connection.getProperty("Workbook");
    rc.rootId = this.folderId;

    boolean isUsersOneDrive = StringUtil.toBoolean(config.get("IsUsersOneDrive"), false);
    boolean isSharePoint = !StringUtil.isNullOrEmpty(ExcelTableQuery.getSharepointUrl(connection));

    // && binds tighter than ||, so useSiteIds alone is enough; otherwise the config must not mark
    // the drive as the user's OneDrive and a SharePoint URL must be set in the connection or the
    // request.
    if (rc.useSiteIds || !isUsersOneDrive && (isSharePoint || !StringUtil.isNullOrEmpty(request.getValue("SharepointURL")))) {
      rc.driveId = config.get("DriveId");
      rc.listId = config.get("ListId");
      rc.siteId = config.get("SiteId");
    }

    return rc;
  }

  /**
   * Turns DefineTables, a comma-separated list of name=spec entries, into a map from table name to
   * TableSpec; entries without a non-empty name and spec on both sides of = are ignored.
   */
  private Hashtable<String, TableSpec> parseDefineTables() throws ConnectorException {
    Hashtable<String, TableSpec> tableList = new Hashtable<String, TableSpec>();
    String defineTablesSpec = this.connection.getProperty("DefineTables");
    if (!StringUtil.isNullOrEmpty(defineTablesSpec)) {
      String[] defineTables = StringUtil.split(defineTablesSpec, true, ",", true);
      if (defineTables.length > 0) {
        for (String tblDefSpec : defineTables) {
          String[] tbldefinition = StringUtil.split(tblDefSpec, false, "=", true);
          if (tbldefinition.length == 2 && !StringUtil.isNullOrEmpty(tbldefinition[0]) && !StringUtil.isNullOrEmpty(tbldefinition[1])) {
            TableReference tableRef = null;
            try {
              tableRef = SpecParser.parseTableReference(new SpecInput(tbldefinition[1]));
            } catch (Exception ex) {
              // Parse errors are made non-retryable, since the same configured text would fail
              // again.
              if (ex instanceof ConnectorException) {
                throw ((ConnectorException) ex).setRetryable(false);
              } else {
                throw ConnectorException.wrap(ex, ErrorInfoReader.read(ex).getMessage()).setRetryable(false);
              }
            }

            if (tableRef == null) {
              // A null result from the parser is treated as a parse failure.
              throw ErrorFactory.create("Error while parsing specification for DefineTables").setRetryable(false);
            }

            // An entry with a schema part is kept only when that part equals catalogName, ignoring
            // case; the catalog part is likewise checked against schemaName.
            if (!StringUtil.isNullOrEmpty(tableRef.getSchemaName()) && !StringUtil.equalsIgnoreCase(tableRef.getSchemaName(), this.catalogName)) {
              continue;
            }
            if (!StringUtil.isNullOrEmpty(tableRef.getCatalogName()) && !StringUtil.equalsIgnoreCase(tableRef.getCatalogName(), this.schemaName)) {
              continue;
            }

            String fullTableSpec = null;
            // With no qualifiers, a fully bracketed spec such as [Book1_Sheet1] becomes the parsed
            // table name, and any other text is kept raw so its ! or # survives; with qualifiers
            // the parsed table name is used unless it is empty.
            if (StringUtil.isNullOrEmpty(tableRef.getSchemaName()) && StringUtil.isNullOrEmpty(tableRef.getCatalogName())) {
              if (isBracketed(tbldefinition[1])) {
                fullTableSpec = tableRef.getTableName();
              } else
                fullTableSpec = tbldefinition[1];
            } else if (StringUtil.isNullOrEmpty(tableRef.getTableName())) {
              fullTableSpec = tbldefinition[1];
            } else {
              fullTableSpec = tableRef.getTableName();
            }

            TableSpec spec = null;
            // For Book1_Sheet1!A1:C10 the text after the last ! becomes the range A1:C10 and the
            // rest becomes the table spec Book1_Sheet1; # is the delimiter only when no ! appears.
            if (fullTableSpec.contains("!") || fullTableSpec.contains("#")) {
              try {
                String delimiter = "!";
                if (!fullTableSpec.contains("!")) {
                  delimiter = "#";
                }
                String sheet = fullTableSpec.substring(fullTableSpec.lastIndexOf(delimiter) + 1);
                String table = fullTableSpec.substring(0, fullTableSpec.lastIndexOf(delimiter));
                spec = new TableSpec(table, sheet);
              } catch (Exception ex) {
                // If splitting throws, the whole text becomes the table spec with an empty range.
                spec = new TableSpec(fullTableSpec, "");
              }
            } else
              spec = new TableSpec(fullTableSpec, "");

            //table name , range
            tableList.put(tbldefinition[0], spec);
          }
        }
      }

    }
    return tableList;
  }

  /**
   * True only when the text starts with [ and its first ] is the last character: [Sheet1] passes,
   * while [a]![b] and [a]b] fail.
   */
  protected boolean isBracketed(String fullTableSpecTemp) {
    boolean sheetFound = false;
    if (StringUtil.startsWith(fullTableSpecTemp, "[", true)) {
      if (StringUtil.endsWith(fullTableSpecTemp, "]", true) && fullTableSpecTemp.indexOf("]") == fullTableSpecTemp.length() - 1)
        sheetFound = true;
    }
    return sheetFound;
  }

  /**
   * Delegates to TableFetcher and clears the reader's workbook sessions whether fetch returns or
   * throws; nothing is cleared when the reader has no session.
   */
  protected static List<Properties2> fetchTables(ConnectionProperties2 params, Properties2 request, ServiceConfig connection, ExcelOnlineReader reader) throws Exception {
    try {
      TableFetcher rw = new TableFetcher(params, request, connection, reader);
      return rw.fetch();
    } finally {
      if (reader.session != null)
        reader.session.clearAllSessions();
    }
  }

  private void submitWorksheetRequest(Properties2 whenode, String driveId, String idNodeName, TaskRunner runner, int counter, RequestContext2 rc, WorksheetInfo whe) throws ConnectorException2 {
    ProcedureCaller rc2 = (ProcedureCaller) context;
    ConnectionHandle handle = rc2.getConnection();
    ConnectionHandle copy = handle.duplicate(handle.getProperties(), null, null, null);
    ProcedureCaller caller = new ProcedureCaller(copy);
    ConnectionHandle ctx = caller.getConnection();
    ctx.settings.concurrent = true;
    StringBuilder urlStr = new StringBuilder();
    Properties2 req = XmlNodeFactory.createRoot();

    StringUtil.copyProperties(request, req, false);
    req.setValue("repeatelementxpath", "/json/value");
    req.setValue("requesttype", "get");

    urlStr.append(buildItemUrl(driveId)).append("/items/").append(whenode.getValue(idNodeName)).append("/workbook/worksheets");
    req.setValue("url", urlStr.toString());

    ExcelFileExporter ef = new ExcelFileExporter(caller, req, whenode, idNodeName, StringUtil.asString(counter), driveId, rc);
    runner.submit(ef);
  }

  /**
   * Pauses 20 ms per round until completions reach requestCount; with no files requestCount is 0,
   * so it returns after a single pause.
   */
  private void waitForCompletion() throws ConnectorException2 {
    do {
      Object w = new Object();
      StringUtil.waitMillis(w, 20);

    } while (completedCount.get() < requestCount);
  }

  @Override
  public void onStart(Task task) {

  }

  @Override
  public void onFinish(Task task) {

  }

  @Override
  public void onCancel(Task task) {

  }

  @Override
  public void onBegin(Task task, TaskResult result) {
  }

  @Override
  public void onSuccess(Task task, TaskResult result) {
    // The result is the exporter submitted for this task, which carries both its index and the
    // sheets it found.
    ExcelFileExporter exporter = (ExcelFileExporter) result;
    worksheetsByIndex.put(Integer.parseInt(exporter.getIndex()), exporter.getSheets());
    // The sheets are stored before the completion is counted, so waitForCompletion cannot return
    // while the map still lacks them.
    completedCount.getAndIncrement();
  }

  @Override
  public void onFailure(Task task, TaskResult result, Exception e) {
    // Only the first non-null error is kept, and anything that is not a ConnectorException is
    // wrapped as a non-retryable one.
    if (e != null && this.failure == null) {
      if (e instanceof ConnectorException) {
        this.failure = (ConnectorException) e;

      } else {
        this.failure = ConnectorException.wrap(e, ErrorInfoReader.read(e).getMessage()).setRetryable(false);
      }
    }
    // Counted even when e is null, so the wait still ends.
    completedCount.getAndIncrement();
  }

  @Override
  public void isSkippedOperation(String nodeName) {

  }

  /**
   * Writes user-defined tables first, then one record per discovered sheet. A DefineTables entry
   * matches a sheet when its spec equals workbookName or workbookId joined to sheetName by the
   * separator, ignoring case; with separator _, the spec Book1_Sheet1 matches sheet Sheet1 of
   * workbook Book1.
   */
  protected void writeTables() throws ConnectorException2 {
    boolean simpleNames = StringUtil.toBoolean(connection.getProperty("UseSimpleNames"), false);
    String separator = StringUtil.defaultIfEmpty(connection.getProperty("SeparatorCharacter"), "_");

    Hashtable tableList = parseDefineTables();
    if (tableList.size() > 0) {
      Enumeration keys = tableList.keys();
      while (keys.hasMoreElements()) {
        boolean foundTable = false;
        String tableName = (String) keys.nextElement();
        TableSpec spec = (TableSpec) tableList.get(tableName);

        for (int requestId = 0; requestId < requestCount; requestId++) {
          Vector<SheetInfo> info = worksheetsByIndex.getOrDefault(requestId, new Vector<SheetInfo>());
          for (SheetInfo sheet : info) {
            if (StringUtil.equalsIgnoreCase(spec.tableSpec, sheet.workbookName + separator + sheet.sheetName) || StringUtil.equalsIgnoreCase(spec.tableSpec, sheet.workbookId + separator + sheet.sheetName)) {
              foundTable = true;
              // The copy carries the user's table name, the spec's range and the user-defined
              // flag, and leaves the discovered sheet unchanged.
              SheetInfo sh = new SheetInfo(tableName, sheet.driveId, sheet.workbookId, sheet.workbookName, sheet.workbookSize, sheet.sheetName, sheet.sheetId, spec.sheetRef, true);
              writeTableRecord(simpleNames, sh);
              // break leaves only the inner loop, so a match found in the results of several
              // requests gives one record for each of them.
              break;
            }
          }
        }

        if (!foundTable) {
          // An entry that matched no sheet is still published, built from its name alone.
          writeTableRecord(simpleNames, new SheetInfo(tableName));
        }
      }
    }

    for (int requestId = 0; requestId < requestCount; requestId++) {
      if (worksheetsByIndex.containsKey(requestId)) {
        Vector<SheetInfo> info = worksheetsByIndex.get(requestId);


        for (SheetInfo sheet : info) {
          // Discovered sheets are named workbookName + separator + sheetName, for example
          // Book1_Sheet1.
          sheet.tableName = sheet.workbookName + separator + sheet.sheetName;
          writeTableRecord(simpleNames, sheet);

        }

      }
    }
  }

  /**
   * Sets one table's metadata on the context and calls context.push; every table is reported as an
   * insertable, updatable, deletable, non-standard TABLE, with sheet, workbook, drive and range
   * details in the other: fields.
   */
  protected void writeTableRecord(boolean simpleNames, SheetInfo sheet) throws ConnectorException2 {
    String uniqueName = makeUniqueName(sheet.tableName, this.nameMap, Boolean.valueOf(simpleNames));
    context.setValue("TableName", uniqueName);
    context.setValue("BaseCatalogName", this.catalogName);
    context.setValue("BaseSchemaName", this.schemaName);
    context.setValue("other:SheetName", sheet.sheetName);
    context.setValue("other:sheetid", sheet.sheetId);
    context.setValue("other:workbookid", sheet.workbookId);
    context.setValue("other:workbookbytesize", StringUtil.asString(sheet.workbookSize));
    context.setValue("other:range", sheet.range);
    context.setValue("other:isuserdefine", StringUtil.booleanToString(sheet.userDefined));
    context.setValue("other:driveid", sheet.driveId);
    context.setValue("TableType", "TABLE");
    context.setValue("IsInsertable", "true");
    context.setValue("IsUpdateable", "true");
    context.setValue("IsDeletable", "true");
    context.setValue("IsStandardTable", "false");

    context.push();
  }

  /**
   * One parsed DefineTables entry: tableSpec is the text matched against workbook and sheet names,
   * and sheetRef is the range after ! or #, empty when there is none.
   */
  public static class TableSpec {
    public String tableSpec;
    public String sheetRef;

    public TableSpec(String table, String sheet) {
      this.tableSpec = table;
      this.sheetRef = sheet;
    }
  }

}
