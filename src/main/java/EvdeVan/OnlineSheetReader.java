/*
 * Reads a worksheet range from a web service into a SheetRowGrid, splitting the range into row
 * chunks sized to keep each response under a payload limit. All the work runs in the constructor:
 * the settings are copied, each chunk is fetched through RequestExecutor2 with this object as
 * visitor, and processRecord stores each returned record in grid cells. A record's _repeatPath
 * says which property it carries, such as values, formulas or text. The row counter restarts
 * whenever that property changes, so the same rows are filled once per property. A response
 * rejected as too large halves the chunk size, and the chunk is requested again.
 */
package EvdeVan;

public class OnlineSheetReader implements RequestVisitor {
    /**
     * Accepted _repeatPath suffixes; each names the cell property that setCellValue fills.
     */
    private static final String[] REPEAT_KEYS = { "values", "valueTypes", "formulas", "numberFormat", "text" };

    /**
     * Divided by the column count in calcChunkSize; as a public static field, a change affects
     * readers created afterwards.
     */
    public static int MAX_PAYLOAD_BYTES = 5_000_000;

    // 1. DEPENDENCIES
    private final ConnectionProperties2 connection;
    private final Properties2 settings;
    private final ServiceConfig sink;

    // 2. STATE FIELDS
    private SheetRowGrid sheet;
    /**
     * Row of the next record relative to the first row of cursorRange; it restarts at 0 when the
     * repeat path changes.
     */
    private int rowOffset = 0;
    /**
     * Cleared before each new chunk, so the first record of a chunk restarts rowOffset.
     */
    private String lastRepeatPath = "";

    // 3. RANGE & CONNECTION CONFIG
    private CellRange range;
    /**
     * The window being requested: the full column width of range and a run of its rows.
     */
    private CellRange cursorRange;
    private int chunkSize;
    private String url;
    private String selectParam;
    private String sheetName;

    public OnlineSheetReader(ConnectionProperties2 connection, Properties2 targetCols,
                             ServiceConfig sink) throws ConnectorException2 {
        this.connection = connection;
        this.settings = connection.createItem();
        this.sink = sink;
        // Map the target columns into our local settings
        SettingsUtil.copyProperties(targetCols, this.settings, false);
        initialize();
    }

    private void initialize() throws ConnectorException2 {
        // Header defaults to true when not set.
        boolean hasHeader = SettingsUtil.toBoolean(settings.getValue("Header"), true);
        String rangeString = settings.getValue("range");

        this.sheetName = settings.getValue("sheetname");
        this.url = settings.getValue("url");
        this.selectParam = settings.getValue("selectParam");

        // Without a range nothing is fetched and getSheet returns null.
        if (SettingsUtil.isNullOrEmpty(rangeString)) {
            return;
        }

        this.range = new CellRange(rangeString);
        this.sheet = new SheetRowGrid(range, hasHeader);

        // Example: columns 1 to 5 give 5 columns and a chunk of min(5000000 / 5, 20000) = 20000
        // rows. The first window then runs from the start row to start + 19999, or to the range
        // end if that comes first.
        int columnCount = range.getEndColumn() - range.getStartColumn() + 1;
        this.chunkSize = calcChunkSize(columnCount);

        this.cursorRange = range.copy();
        this.cursorRange.setStartRow(range.getStartRow());
        int chunkEnd = Math.min(range.getEndRow(), range.getStartRow() + chunkSize - 1);
        this.cursorRange.setEndRow(chunkEnd);

        fetchAll();
        if (sheet != null) {
            sheet.computeRowStates();
        }
    }

    /**
     * Called with the column count. Counts below 1 are treated as 1, and the result is kept
     * between 1 and 20000; for example, 500 columns give 5000000 / 500 = 10000 rows.
     */
    private int calcChunkSize(int numRows) {
        if (numRows <= 0)
            numRows = 1;
        int maxByPayload = MAX_PAYLOAD_BYTES / numRows;
        return Math.max(Math.min(maxByPayload, 20000), 1);
    }

    private void fetchAll() throws ConnectorException2 {
        // A 50000-row range with a chunk of 20000 is requested as three windows: rows 1-20000,
        // 20001-40000 and 40001-50000, counted from the start of the range.
        while (cursorRange.getStartRow() <= range.getEndRow()) {
            fetchWithRetry();

            int nextStart = cursorRange.getEndRow() + 1;
            if (nextStart > range.getEndRow()) {
                break;
            }
            cursorRange.setStartRow(nextStart);
            int nextEnd = Math.min(range.getEndRow(), nextStart + chunkSize - 1);
            cursorRange.setEndRow(nextEnd);
            lastRepeatPath = "";
        }
    }

    private void fetchWithRetry() throws ConnectorException2 {
        // Up to four attempts. A payload-size error on any of the first three halves the chunk and
        // retries the same start row; a fourth such error, or any other error, propagates. From
        // 20000 the retries use 10000, 5000 and 2500 rows, and the smaller size stays in effect
        // for the chunks that follow.
        int maxAttempts = 4;
        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            try {
                fetchChunk();
                return;
            } catch (ConnectorException2 e) {
                if (isPayloadTooLarge(e) && attempt < maxAttempts - 1) {
                    shrinkChunk();
                } else {
                    throw e;
                }
            }
        }
    }


    private void fetchChunk() throws ConnectorException2 {
        Properties2 props = connection.createItem();
        SettingsUtil.copyProperties(settings, props, false);

        // Shape: base url, then the sheet name, then /range(address='<cursor
        // address>')?$select=<selectParam>.
        String fullUrl = url + sheetName + "/range(address='" + cursorRange.getAddress() + "')?$select=" + selectParam;
        props.setValue("url", fullUrl);
        // writeRow reads each record's columnCount element to know how many indexed values to
        // take; passing this as the visitor sends the records to processRecord.
        props.setValue("elementname", "columnCount");
        props.setValue("elementpath", "json/columnCount");
        props.setValue("requesttype", "get");
        props.setValue("allowMultiplePathAttrs", SettingsUtil.booleanToString(true));

        RequestExecutor2 executorObj = new RequestExecutor2(connection, props, sink, new ExcelOnlineReader(),
                this);
        executorObj.execute();
    }


    /**
     * Case-insensitive search of the error message for the service's payload-limit code.
     */
    private boolean isPayloadTooLarge(ConnectorException2 e) {
        return SettingsUtil.contains(SettingsUtil.getMessage(e), "ResponsePayloadSizeLimitExceeded", true);
    }


    private void shrinkChunk() {
        chunkSize = Math.max(1, chunkSize / 2);
        // The end row is recomputed from the same start row, so the retry covers fewer rows.
        cursorRange.setEndRow(Math.min(range.getEndRow(), cursorRange.getStartRow() + chunkSize - 1));
    }

    @Override
    public void processRecord(Properties2 data) throws ConnectorException2 {
        String repeatPath = readRepeatPath(data);

        // An empty repeat path never resets the counter, and the comparison ignores case.
        boolean newProperty = !SettingsUtil.isNullOrEmpty(repeatPath) && !SettingsUtil.equalsIgnoreCase(repeatPath, lastRepeatPath);
        if (newProperty) {
            rowOffset = 0;
            lastRepeatPath = repeatPath;
        }

        // Example: the range starts at row 1, the chunk at row 20001, and this is the fourth
        // record for the property, so overallRow = 20001 - 1 + 3 = 20003. ensureRow must run first
        // because cellAt throws when the row is missing.
        int overallRow = cursorRange.getStartRow() - range.getStartRow() + rowOffset;
        sheet.ensureRow(overallRow);

        writeRow(data, repeatPath, overallRow);
        rowOffset++;
    }

    private String readRepeatPath(Properties2 data) throws ConnectorException2 {
        String raw = data.getValue("_repeatPath");
        if (SettingsUtil.isNullOrEmpty(raw))
            return "";
        // The suffix match ignores case and returns the key as spelled here, so a path ending in
        // "Formulas" yields "formulas"; the first match in REPEAT_KEYS wins.
        for (String key : REPEAT_KEYS) {
            if (SettingsUtil.endsWith(raw, key, true)) {
                return key;
            }
        }
        return "";
    }

    private void writeRow(Properties2 data, String repeatPath, int row) throws ConnectorException2 {
        String countStr = data.getValue("columnCount");
        int colCount = SettingsUtil.toInt(countStr, 0);
        // A count of 0 or less, including the 0 default given to toInt, skips the record.
        if (colCount <= 0) {
            return;
        }

        for (int i = 0; i < colCount; i++) {
            SheetRowGrid.SheetRow.SheetCell cell = cellAt(row, i);
            // Value i of the record goes to column i of the grid row.
            setCellValue(cell, repeatPath, data.getIndexedValue(repeatPath, i));
        }
    }


    /**
     * An empty cell is created and stored the first time a column is used, so later properties
     * fill the same cell object.
     */
    private SheetRowGrid.SheetRow.SheetCell cellAt(int row, int col) throws ConnectorException {
        SheetRowGrid.SheetRow sr = sheet.getRow(row);
        if (sr == null) {
            throw ErrorFactory.create("Row at index " + row
                    + " is null. Ensure ensureRowCapacity is called before accessing cells.");
        }

        SheetRowGrid.SheetRow.SheetCell cell = sr.getCell(col);
        if (cell == null) {
            cell = new SheetRowGrid.SheetRow.SheetCell();
            sr.setCell(col, cell);
        }
        return cell;
    }


    /**
     * The setter is chosen by path, ignoring case; an empty or unknown path leaves the cell
     * unchanged.
     */
    private static void setCellValue(SheetRowGrid.SheetRow.SheetCell cell, String path, String value) {
        if (SettingsUtil.equalsIgnoreCase(path, "formulas")) {
            cell.setFormula(value);
        } else if (SettingsUtil.equalsIgnoreCase(path, "numberFormat")) {
            cell.setNumberFormat(value);
        } else if (SettingsUtil.equalsIgnoreCase(path, "text")) {
            cell.setFormattedValue(value);
        } else if (SettingsUtil.equalsIgnoreCase(path, "values")) {
            cell.setValue(value);
        } else if (SettingsUtil.equalsIgnoreCase(path, "valueTypes")) {
            cell.setValueType(value);
        }
    }

    public SheetRowGrid getSheet() {
        return sheet;
    }
}
