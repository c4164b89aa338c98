package EvdeVan;

import java.util.ArrayList;

/**
 * Grid of rows read from a cell range. When hasHeader is set, the header row is the first nonempty
 * row. The empty flags and cached row indexes are only meaningful after computeRowStates has run
 * on the filled rows.
 */
public class SheetRowGrid {
    /** The number of columns in the range */
    private final int columnCount;
    /** The zero based index of the first column */
    private final int columnOffset;
    private final boolean hasHeader;

    /** The list of rows. */
    private final ArrayList<SheetRow> rows;

    /** The cached indexes of the first data row and the header row */
    private Integer dataRow;
    private Integer headerRow;

    /** True if there were no rows or every row was empty. */
    private boolean isEmpty;

    /**
     * Class constructor. Initializes the list of rows.
     *
     * @param range
     */
    public SheetRowGrid(CellRange range, boolean hasHeader) {
        // Both ends are inclusive, so start column 2 and end column 5 give 4 columns.
        this.columnCount = (range.getEndColumn() - range.getStartColumn()) + 1;

        int rowCount = (range.getEndRow() - range.getStartRow()) + 1;
        // getStartColumn() is taken as one based here. For example, start column 3 gives offset 2.
        this.columnOffset = range.getStartColumn() - 1;
        this.hasHeader = hasHeader;
        this.dataRow = null;
        this.headerRow = null;

        // rowCount is only the initial capacity. The list starts empty and grows through
        // ensureRow.
        rows = new ArrayList(rowCount);
    }

    /**
     * Ensures that the row at the specified zero relative index exists,
     * growing the internal data structure if needed.
     * @param row the row index to ensure exists
     */
    public void ensureRow(int row) {
        // Indexes are zero based, so ensureRow(3) on an empty grid adds four rows. A negative
        // index adds nothing.
        while (rows.size() <= row) {
            rows.add(new SheetRow(columnCount));
        }
    }

    /**
     * Refreshes the empty state of each row and of the grid, and caches the row indexes.
     */
    public void computeRowStates() {
        // Before this runs, isEmpty is false and every row reports empty, so callers must fill the
        // cells first.
        isEmpty = true;

        for (SheetRow row : rows) {
            row.refreshEmpty();

            if (!row.isEmpty()) {
                isEmpty = false;
            }
        }

        // These lookups return an index that is already cached instead of searching again. Any
        // index read before this call would have been cached from all-empty rows as -1.
        dataRow = getDataRowIndex();
        headerRow = getHeaderRowIndex();
    }

    /**
     * Gets the row at the specified index.
     *
     * @param iRow The index of the row to get
     * @return The row, or null if the index is invalid
     */
    public SheetRow getRow(int iRow) {
        return (iRow >= 0 && iRow < rows.size()) ? rows.get(iRow) : null;
    }

    /**
     * targetRow 1 finds the header and 2 finds the first data row, counting only nonempty rows;
     * returns -1 when none. With a header and rows [empty, A, empty, B], the header is 1 and the
     * data row is 3. Without a header the data row is 1.
     */
    private int findNthDataRow(int targetRow) {
        if (targetRow == 1 && !hasHeader) {
            // Without a header there is no header row
            return -1;
        }

        // The header row is the first nonempty row. The first data row is the second
        // nonempty row with a header, and the first one otherwise.
        int iDataRow = (targetRow == 1) ? 1 : hasHeader ? 2 : 1;
        // Empty rows never count, so blank lines before or between rows shift the result.
        for (int iRow = 0, rowsFound = 0; iRow < rows.size(); iRow++) {
            // Check if the row has any content
            if (!rows.get(iRow).isEmpty()) {
                // Increase the number of non-empty rows found
                rowsFound++;
                if (rowsFound == iDataRow) {
                    return iRow;
                }
            }
        }

        return -1;
    }

    /**
     * Gets the index of the header row, or -1 if no such row exists.
     *
     * @return The index of the first nonempty row when a header is used, otherwise -1.
     */
    private int getHeaderRowIndex() {
        if (headerRow != null) {
            return headerRow;
        }

        // A result of -1 is cached as well, so a missing header is not searched for again.
        headerRow = findNthDataRow(1);
        return headerRow;
    }

    /**
     * Gets the header row, which is the first nonempty row when a header is used.
     *
     * @return The header row, or null if there is none.
     */
    public SheetRow getHeaderRow() {
        // Without a header this returns null, whatever the rows hold.
        if (!hasHeader) {
            return null;
        }

        int iHeaderRow = getHeaderRowIndex();
        return iHeaderRow >= 0 ? getRow(iHeaderRow) : null;
    }

    /**
     * Gets the index of the first data row, or -1 if no such row exists.
     *
     * @return The index of the first nonempty row after the header row, or -1 if no such row exists.
     */
    private int getDataRowIndex() {
        if (dataRow != null) {
            return dataRow;
        }

        dataRow = findNthDataRow(2);
        return dataRow;
    }

    /**
     * Gets the first data row. If the grid contains a header row, this is the second nonempty row.
     * Otherwise, it is the first nonempty row.
     *
     * @return The first data row in the grid, or null if there is none.
     */
    public SheetRow getFirstDataRow() {
        int iDataRow = getDataRowIndex();
        return iDataRow >= 0 ? getRow(iDataRow) : null;
    }

    /**
     * Gets the list of nonempty rows starting at the first data row.
     *
     * @return The list of nonempty data rows in the grid
     */
    public ArrayList<SheetRow> getDataRows() {
        // A new list is built on each call, so changing it does not change the grid.
        ArrayList<SheetRow> dataRows = new ArrayList();

        // No valid rows
        int iDataRow = getDataRowIndex();
        if (iDataRow == -1) {
            return dataRows;
        }

        // Starting at the first data row already skips the header. Empty rows after it are left
        // out.
        for (int iRow = iDataRow; iRow < rows.size(); iRow++) {
            SheetRow row = rows.get(iRow);
            if (!row.isEmpty()) {
                dataRows.add(row);
            }
        }

        return dataRows;
    }

    /**
     * Gets the column name at the specified index. If this grid contains a header row, this is the
     * value of the entry in the header row for the specified column. Otherwise, it is the column
     * letter of the specified column.
     *
     * @param iColumn The index of the column to get the value for
     * @return The column name, or null if the specified column index is invalid.
     */
    private String getCellValue(int iColumn, String columnKind) {
        // A column outside the range gets null rather than a letter.
        if ((iColumn < 0) || (iColumn >= columnCount)) {
            return null;
        }

        if (hasHeader) {
            SheetRow row = getHeaderRow();

            if (row != null) {
                SheetRow.SheetCell cell = row.getCell(iColumn);

                if (cell != null) {
                    String value = CellValueSelector.selectValue(cell, columnKind);
                    // A header cell that is missing or whose selected value is empty falls back to
                    // the column letter. The returned names can therefore mix header text and
                    // letters.
                    if (!StringUtil.isNullOrEmpty(value)) {
                        return value;
                    }
                }
            }
        }

        // With offset 2, column 0 is named by columnLetter(2).
        return StringUtil.normalize(CellRange.columnLetter(columnOffset + iColumn));
    }

    /**
     * Gets the column name for each column in this grid. If this grid contains a header row,
     * this is the value of the entry in the header row for the specified column. Otherwise,
     * it is the column letter of the specified column.
     *
     * @return The list of column names.
     */
    public ArrayList<String> getColumnValues(String columnKind) {
        // One entry per column, in column order, so index i matches getCell(i).
        ArrayList<String> columnNames = new ArrayList(columnCount);

        for (int i = 0; i < columnCount; ++i) {
            columnNames.add(getCellValue(i, columnKind));
        }

        return columnNames;
    }

    /**
     * Class resource accessor method.
     *
     * @return Returns the total number of columns.
     */
    public int getColumnCount() {
        return columnCount;
    }

    /**
     * Class resource accessor method.
     *
     * @return Returns whether there were no rows or every row was empty.
     */
    public boolean isEmpty() {
        return isEmpty;
    }

    /**
     * Represents a single row in a grid.
     */
    public static class SheetRow {
        /** The cells that make up this row. */
        private final ArrayList<SheetCell> cells;
        private boolean empty;

        /**
         * Creates a new SheetRow having the specified number of columns.
         *
         * @param columnCount The number of columns in this SheetRow
         */
        public SheetRow(int columnCount) {
            // columnCount only sets capacity. The list starts with no cells, so getCell returns
            // null until setCell fills that position.
            cells = new ArrayList(columnCount);
            empty = true;
        }

        /**
         * Gets the SheetCell at the specified index.
         *
         * @param iColumn The column index of the cell to get
         * @return The cell, or null if iColumn is invalid
         */
        public SheetCell getCell(int iColumn) {
            return (iColumn >= 0 && iColumn < cells.size()) ? cells.get(iColumn) : null;
        }

        /**
         * Sets the cell at the specified index in this SheetRow, growing this SheetRow as necessary.
         *
         * @param iColumn The column index of the cell to set
         * @param cell The value to set
         */
        public void setCell(int iColumn, SheetCell cell) {
            // Ignore negative indexes
            if (iColumn < 0) {
                return;
            }

            // Fill in blank cell entries
            while (cells.size() <= iColumn) {
                // Padding keeps positions aligned with column indexes. setCell(3, c) on a new row
                // gives [null, null, null, c].
                cells.add(null);
            }

            // Set scanned value
            cells.set(iColumn, cell);
        }

        /**
         * Refreshes whether the row has no content.
         */
        public void refreshEmpty() {
            // setCell does not update the flag, so this must be called after cells change.
            if (cells.size() == 0) {
                empty = true;
                return;
            }

            for (SheetCell cell : cells) {
                if ((cell != null) && !cell.isEmpty()) {
                    empty = false;
                    return;
                }
            }

            empty = true;
        }

        /**
         * Class resource accessor method.
         *
         * @return Returns whether the row has no content.
         */
        public boolean isEmpty() {
            return empty;
        }

        /**
         * Represents the value of a cell.
         */
        public static class SheetCell {
            private String formula;
            private String numberFormat;
            private String formattedValue;
            private String value;
            private String valueType;

            public boolean isEmpty() {
                // numberFormat and valueType are ignored, so a cell holding only those counts as
                // empty.
                return (StringUtil.isNullOrEmpty(formattedValue) && StringUtil.isNullOrEmpty(value) && StringUtil.isNullOrEmpty(formula));
            }

            public String getFormula() {
                return formula;
            }

            public void setFormula(String formula) {
                this.formula = formula;
            }

            public String getNumberFormat() {
                return numberFormat;
            }

            public void setNumberFormat(String numberFormat) {
                this.numberFormat = numberFormat;
            }

            public String getFormattedValue() {
                return formattedValue;
            }

            public void setFormattedValue(String formattedValue) {
                this.formattedValue = formattedValue;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public String getValueType() {
                return valueType;
            }

            public void setValueType(String valueType) {
                this.valueType = valueType;
            }
        }
    }

    public static final class CellValueSelector {
        public static String selectValue(SheetRow.SheetCell cell, String columnKind) {
            if (cell == null) {
                return null;
            }

            // The kind passes through getValueKind and is lowercased. "formulas" and "values" pick
            // those fields, and anything else picks the formatted value.
            switch (StringUtil.toLowerCase(ExcelTableQuery.getValueKind(columnKind))) {
                case "formulas":
                    return cell.getFormula();

                case "values":
                    return cell.getValue();

                default:
                    return cell.getFormattedValue();
            }
        }
    }
}
