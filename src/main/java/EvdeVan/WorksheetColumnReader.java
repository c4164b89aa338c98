package EvdeVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds column metadata for a worksheet table. One row is pushed to the context per column, with
 * the primary key always first.
 */
public class WorksheetColumnReader extends ExcelTableQuery implements ResponseVisitor {
   
	private String baseSchemaName;
	private PropertyUtil.DetectionScheme detectionScheme;
	private int columnCount = -1;
	private int scanDepth = 1;
    private final Hashtable typeCache = new Hashtable();

	@Override
	public String getName() {
		return "";
	}

	/**
	 * Builds the column metadata for the worksheet of the requested table.
	 * 
	 * @param props
	 *            the connection and table properties
	 */
	@Override
	public void execute(ConnectionProperties2 props) throws ConnectorException2 {
		// Create vector for containing table columns
		Vector columns = new Vector();

		// Setup table name, header and rows
		initialize(props);
		// The table name must be set before getTableInfo uses it below.
		initTableName();

		// Get table item
		tableInfo = PropertyUtil.getTableInfo(connection, props.getValue("SchemaName"),
								   props.getValue("CatalogName"), tableName, 
								   true, false);
		checkDefinedTable(tableInfo);

	    // Read the type detection scheme
        detectionScheme = parseDetectionScheme(request.getValue("TypeDetectionScheme"));

		// Get base schema
		baseSchemaName = tableInfo.getSchemaName();

		// Get workbook ID
        String itemId = resolveWorksheet(tableInfo, "other:workbookid");

		// Get sheet ID
		String sheetId = tableInfo.getProperty("other:sheetid");

		// Get drive ID
		String driveId = tableInfo.getProperty("other:driveid");

		// Generate the base url from driveId
		String url = buildItemUrl(driveId)
		             + "/items/"
		             + itemId
				     + "/workbook/worksheets/";

        // Get use simple names setting
		boolean useSimpleNames = StringUtil.toBoolean(connection.getProperty("UseSimpleNames"), false);

		// request culture
        String culture = request.getValue("culture");

		// Get headers
		hasHeader = StringUtil.toBoolean(request.getValue("Header"), true);

		// Get size if available
		String byteSize = tableInfo.getProperty("other:workbookbytesize");
		// The session config is resolved before the session is opened with it.
		ServiceConfig workbookId = WorkbookSessionManager.getSessionConfigIfNeeded(connection, driveId, itemId, byteSize);

		// Create workbook session
		WorkbookSessionManager sessionManager = new WorkbookSessionManager(context, request);
		sessionId = sessionManager.getSessionId(workbookId);
		// Stored on the request before the sheet reader is built from that same request.
		request.setValue("sessionId", sessionId);

		// Number of rows to read for the selected type detection scheme
		scanDepth = getScanDepth();

		// Get the range for columns and header row
		range = (range != null) ? range : getUsedRangeWithSettings(props, request, url, sheetId, workbookId);

		// Identify header row/column start
		headerIndex = (hasHeader && !range.isEmpty()) ? (range.getStartRow() + 1) : range.getStartRow();

		// Invalid range detected
		if (range.isEmpty()) {
		    // Construct only the primary key column
			addPrimaryKeyColumn();

		} else if (range.exceedsMaxColumns()) {

			throw ErrorFactory.create("The API cannot return metadata for {0} columns. The maximum supported capacity is {1} columns.",
					Integer.valueOf(16384), Integer.valueOf(16383))
					.setLoggable(false);

		} else {
		    // The scan range depends on scanDepth and hasHeader, so both must be set before this
		    // call.
		    CellRange columnRange = getScanRange();

		    // Setup URL and TableInfo properties to pass to OnlineSheetReader
		    request.setValue("url", url);
		    request.setValue("sheetname", sheetId);
		    // The address is the shortened scan range, not the full used range.
		    request.setValue("range", columnRange.getAddress());

			// Create field list for requesting values
			List<String> fields = buildRequestFields();

            // Break out individual select fields
            setRepeatElementXPaths(fields);

    		// Construct select statement with passed in fields
    		setSelectParam(fields);

    		// Fetch data from API
            OnlineSheetReader sheetReader = new OnlineSheetReader(context, request, workbookId);
		    // The reader uses the request values set above, so they must be in place before it is
		    // created.
		    SheetRowGrid mapping = sheetReader.getSheet();

            if ((mapping != null) && !mapping.isEmpty()) {

                // Grab column count for building rs metadata response
                columnCount = mapping.getColumnCount();

                // Parse worksheet by selected scan method
                addColumnsByScheme(mapping, columns, culture);

                // Add the column metadata rows
                addDynamicColumns(Boolean.valueOf(useSimpleNames), columns);

            } else {
                // An empty used range still yields the key column, but a nonempty range whose
                // scanned cells are all empty fails here.
                throw ErrorFactory.create("No columns exist on this worksheet.", new Object[0]).setLoggable(false);
            }
		}
	}

    /**
     * Types come from the first data row only. Without a data row every column becomes text.
     */
    private void addFormattedColumns(SheetRowGrid mapping, Vector columns) { 
        SheetRowGrid.SheetRow dataRow = mapping.getFirstDataRow();

        if (dataRow == null) {
            // Generate default text columns when no data row exists
            addTextColumns(mapping, columns);

        } else {
            // Names use formatted header values whatever valueRenderOption is.
            ArrayList headers = mapping.getColumnValues("FormattedValue");

            // Read type and number format of each column from the first data row
            for (int i = 0; i < mapping.getColumnCount(); ++i) {
                String alias;
                String type;
                SheetRowGrid.SheetRow.SheetCell cell = dataRow.getCell(i);

                // A missing or empty cell gives VARCHAR with an empty number format.
                if ((cell == null) || cell.isEmpty()) {
                    alias = DataTypes.nameOf(Types.VARCHAR);
                    type = "";

                } else {
                    alias = inferDataType(cell);
                    type = cell.getNumberFormat();
                }

                // Add formatted column details
                columns.add(new ExcelTableQuery.Triplet((String) headers.get(i), alias, type));
            }
        }
    }

    /**
     * The checks run in order. A FormattedValue or Formula render option gives VARCHAR. A formula
     * starting with "=" uses the "@" format type. A General format maps Double to DECIMAL, Boolean
     * to BOOLEAN and all else to VARCHAR. Any other format is typed by ExcelFormatter.
     */
    private String inferDataType(SheetRowGrid.SheetRow.SheetCell cell) {
        if (StringUtil.contains(new String[] {"FormattedValue", "Formula"}, valueRenderOption, true)) {
            // Formatted values and formulas are selected as text.
            return DataTypes.nameOf(Types.VARCHAR);

        } else if (allowFormula && !StringUtil.isNullOrEmpty(cell.getFormula()) && StringUtil.startsWith(cell.getFormula(), "=")) {
            // The cell holds a formula
            return ExcelFormatter.inferCellType("@");

        } else {
            String format = cell.getNumberFormat();
            return StringUtil.equalsIgnoreCase(format, "General")
                    // Use the value type for the general number format
                    ? StringUtil.equalsIgnoreCase(cell.getValueType(), "Double") ? DataTypes.nameOf(Types.DECIMAL)
                    : StringUtil.equalsIgnoreCase(cell.getValueType(), "Boolean") ? DataTypes.nameOf(Types.BOOLEAN)
                    : DataTypes.nameOf(Types.VARCHAR)
                    // Return the value as described by the number format property
                    : ExcelFormatter.inferCellType(format);
        }
    }

    /**
     * Each column is typed by scanning every nonempty data row within the scan depth.
     */
    private void addRowScanColumns(SheetRowGrid mapping, Vector columns, String culture) { 
        int columnCount = mapping.getColumnCount();
        DetectedColumn[] fields = new DetectedColumn[columnCount];

        // Acquire column names from our mapping table
        ArrayList columnNames = mapping.getColumnValues(valueRenderOption);
        for (int i = 0; i < columnCount; ++i) {
            fields[i] = new DetectedColumn(StringUtil.normalize((String) columnNames.get(i)));
        }

        // Scan for column types
        ArrayList<SheetRowGrid.SheetRow> dataRows = mapping.getDataRows();
        for (SheetRowGrid.SheetRow sheetRow : dataRows) {
            for (int i = 0; i < columnCount; ++i) {
                DetectedColumn column = fields[i];

                // Columns already detected as string need no further scanning
                if (StringUtil.equalsIgnoreCase(column.getType(), "string")) {
                    // Once a column is "string", later rows never change its type.
                    continue;
                }

                SheetRowGrid.SheetRow.SheetCell cell = sheetRow.getCell(i);

                // Empty cells leave the type as is. A column that is empty in all scanned rows
                // keeps DetectedColumn's starting type.
                if ((cell != null) && !cell.isEmpty()) {                
                    // Formulas selected as formatted values are typed as string
                    if (allowFormula && !StringUtil.isNullOrEmpty(cell.getFormula())
                        && StringUtil.startsWith(cell.getFormula(), "=")
                        && StringUtil.equalsIgnoreCase(valueRenderOption, "FormattedValue")) {
                        column.setType("string");

                    } else {
                        String value = SheetRowGrid.CellValueSelector.selectValue(cell, valueRenderOption);

                        // Update the column type from the scanned value
                        if (!StringUtil.isNullOrEmpty(value)) {
                            column.detect(value, culture);
                        }
                    }
                }
            }
        }

        // Add the result columns to our dynamic column list
        for (DetectedColumn result : fields) {
            columns.add(result);
        }
    }

    private void addTextColumns(SheetRowGrid mapping, Vector columns) {
        // Use the formatted value of each column as its name
        ArrayList headers = mapping.getColumnValues("FormattedValue");

        for (Object header : headers) {
            columns.add(new ExcelTableQuery.Triplet((String) header, "string", "text"));
        }
    }

	/**
	 * The key row is hidden unless includePrimaryKey is set. When the range is empty, columnCount
	 * is still -1 here, so other:columncount is "-1".
	 */
	private void addPrimaryKeyColumn() throws ConnectorException2 {
		// Setup first (primary key) column
		String primaryName = makeUniqueName(primaryKey, typeCache, Boolean.valueOf(false));
		context.setValue("ColumnName", primaryName);
		context.setValue("IsHidden", StringUtil.booleanToString(!includePrimaryKey));
		context.setValue("TableName", request.getValue("TableName"));
		context.setValue("BaseSchemaName", baseSchemaName);
		context.setValue("IsKey", "true");
		context.setValue("DataTypeName", "int");
		context.setValue("IsReadOnly", "true");
		context.setValue("IsStandardColumn", "true");
		context.setValue("Description", "The primary key of the table.");
		context.setValue("other:headerindex", StringUtil.asString(headerIndex));
		context.setValue("other:columncount", StringUtil.asString(columnCount));
        context.setValue("IsInsertable", "false");
        context.setValue("IsUpdateable", "false");
        context.setValue("IsRequired", "false");
    	context.push();
	}
	
	private void addDynamicColumns(Boolean useSimpleNames, Vector columns) throws ConnectorException2 {
        // Declared outside the loop, and only Triplet entries set it. Each scheme fills columns
        // with one kind only, so DetectedColumn rows keep "".
        String origFormat = "";

		// Add first (primary key) column.
		addPrimaryKeyColumn();
		
		// Zero based and advanced once per column. Start column 3 gives 2, then 3, and so on,
		// matching SheetRowGrid's columnOffset.
		int columnIndex = range.getStartColumn() - 1;

		// All columns
		for (int i = 0; i < columns.size(); i++) {

			String origCol;
			String alias;
			String origType;
			
			if (columns.get(i) instanceof DetectedColumn) {
			    // Column with a type detected by row scan
				DetectedColumn col = (DetectedColumn) columns.get(i);
				origCol = col.getName();
				alias = makeUniqueName(origCol, typeCache, useSimpleNames);
				origType = col.getType();

			} else {
			    // Column given as name, data type and number format
				ExcelTableQuery.Triplet col = (ExcelTableQuery.Triplet) columns.get(i);
				origCol = col.getFirst();
				alias = makeUniqueName(origCol, typeCache, useSimpleNames);
				origType = col.getSecond();
                origFormat = col.getThird();
			}
			
            // Currency is exposed as DECIMAL, while other:calculateddatatype keeps the original
            // type.
            String dataType = StringUtil.equalsIgnoreCase(origType, "currency") ? DataTypes.nameOf(Types.DECIMAL) : origType;
			
			// Add Column row
			context.setValue("ColumnName", alias);
			context.setValue("TableName", request.getValue("TableName"));
			context.setValue("BaseSchemaName", baseSchemaName);
			context.setValue("IsKey", StringUtil.booleanToString(false));
			context.setValue("DataTypeName", dataType);
			context.setValue("other:calculateddatatype", origType);
			context.setValue("other:realname", CellRange.columnLetter(columnIndex));
			// Post-increment writes the current index, then moves to the next column.
			context.setValue("other:columnIndex", StringUtil.asString(columnIndex++));

			// Only the column format scheme keeps the number format of the column
			context.setValue("other:columnformat", detectionScheme == PropertyUtil.DetectionScheme.COLUMN_FORMAT
			            ? origFormat : "@");

            // Set additional column properties
            context.setValue("IsReadOnly", StringUtil.booleanToString(false));
            context.setValue("IsStandardColumn", StringUtil.booleanToString(false));
            context.setValue("Description", "This field is dynamic and maps to the "
                                        + "corresponding spreadsheet column.");
            context.setValue("IsInsertable", "true");
            context.setValue("IsUpdateable", "true");
            context.setValue("IsRequired", "false");
			
			// Set everything
			context.push();
		}
	}

    /**
     * NONE and any other scheme give plain text columns.
     */
    private void addColumnsByScheme(SheetRowGrid map, Vector columns, String culture) {
        switch (detectionScheme) {
            case COLUMN_FORMAT:
                addFormattedColumns(map, columns);
                break;

            case ROW_SCAN:
                addRowScanColumns(map, columns, culture);
                break;

            default:
                addTextColumns(map, columns);
        }
    }

    private String resolveWorksheet(TableDefinition tableInfo, String key) throws ConnectorException2 {
        String worksheetId = tableInfo.getProperty(key);

        if (StringUtil.isNullOrEmpty(worksheetId)) {
            throw ErrorFactory.create("A worksheet could not be found that matches the definition of the define table [{0}]",
                    new Object[] {tableName}).setLoggable(false);
        }

        return worksheetId;
    }

    /**
     * Caps the rows read at scanDepth. For a dynamic table starting at row 1 with depth 10, the
     * end row is 10. A defined table with a header stops at the range end if that comes first.
     * Without a header it reads only its start row.
     */
    private CellRange getScanRange() {
        CellRange columnRange = range.getColumnRange();
        int columnRow;

        if (!definedTable) {
            // Dynamic columns read the scan depth rows
            columnRow = columnRange.getStartRow() + scanDepth - 1;

        } else {
            // Defined tables read the scan depth rows within the range, or only the first row without a header
            columnRow = hasHeader ? Math.min(columnRange.getStartRow() + scanDepth - 1, range.getEndRow()) : columnRange.getStartRow();
        }

        columnRange.setEndRow(columnRow);
        return columnRange;
    }

	/**
	 * COLUMN_FORMAT and NONE read 10 rows with a header and 1 without. ROW_SCAN uses RowScanDepth,
	 * and values of 0 or less give 1.
	 */
	private int getScanDepth() throws ConnectorException2 {
	    switch (detectionScheme) {
            case COLUMN_FORMAT:
            case NONE:
                return hasHeader ? 10 : 1;

            case ROW_SCAN:
                int ScanRows = StringUtil.toInt(request.getValue("RowScanDepth"), 0);

                // if explicitly set, scan that many rows (min 1 row)
                return (ScanRows > 0) ? ScanRows : 1;

            default:
                return 1;
        }
	}

    /**
     * Order matters, because each field's position is its repeat-element index. UnformattedValue
     * with COLUMN_FORMAT and formulas allowed gives [value kind, text, valueTypes, numberFormat,
     * formulas].
     */
    private List<String> buildRequestFields() {
        List<String> fields = new ArrayList();
        boolean requestValues = !StringUtil.equalsIgnoreCase(valueRenderOption, "FormattedValue");
        boolean requestFormulas = allowFormula && !StringUtil.equalsIgnoreCase(valueRenderOption, "Formula");

        // Add the selected value field first
        String valueKind = ExcelTableQuery.getValueKind(valueRenderOption);
        fields.add(valueKind);

        // Request formatted values too unless they are already selected
        if (requestValues) {
            fields.add("text");
        }

        switch (detectionScheme) {
            case COLUMN_FORMAT:
                if (StringUtil.equalsIgnoreCase(valueRenderOption, "UnformattedValue")) {
                    fields.add("valueTypes");
                    fields.add("numberFormat");
                }

                // Explicitly request formulas too when applicable
                if (requestFormulas) {
                    fields.add("formulas");
                }
                break;

            case ROW_SCAN:
                // Explicitly request formulas too when applicable
                if (requestFormulas) {
                    fields.add("formulas");
                }
                break;

            default:
                break;
        }

        return fields;
    }

    private void setRepeatElementXPaths(List<String> fields) throws ConnectorException2 {
        for (int i = 0; i < fields.size(); ++i) {
            // Index i ties each xpath to the field at the same position.
            request.setIndexedValue("repeatelementxpath", "/json/" + fields.get(i), i);
        }
    }

    private void setSelectParam(List<String> fields) throws ConnectorException2 {
        // The default columns come first, as in "columnCount,<fields>".
        ArrayList<String> paramFields = new ArrayList<>(defaultColumns.length + fields.size());
        StringUtil.addAll(paramFields, defaultColumns);
        StringUtil.addAll(paramFields, fields);

        request.setValue("selectParam", StringUtil.join(",", paramFields));
    }

    /**
     * Matching ignores case. Null or unrecognised values fall back to NONE, the same as "None".
     */
    private PropertyUtil.DetectionScheme parseDetectionScheme(String col) {
        if (StringUtil.equalsIgnoreCase(col, "ColumnFormat")) {
            return PropertyUtil.DetectionScheme.COLUMN_FORMAT;

        } else if (StringUtil.equalsIgnoreCase(col, "RowScan")) {
            return PropertyUtil.DetectionScheme.ROW_SCAN;

        } else if (StringUtil.equalsIgnoreCase(col, "None")) {
            // Type detection disabled
            return PropertyUtil.DetectionScheme.NONE;

        } else {
            // Default scheme
            return PropertyUtil.DetectionScheme.NONE;
        }
    }

    private static final String[] defaultColumns;
    static {
        // Fields always requested in addition to the value fields
        defaultColumns = new String[] { "columnCount" };
    }
}
