/*
 * Parses a range address into start and end rows and columns, converts between column numbers and
 * letters, and renders the range back as an address. The setters let callers move any of its
 * edges.
 */
package EvdeVan;

// A block of cells in A1 notation, rows and columns counted from 1.
public class CellRange {
    private int startRow;
    private int endRow;
    private int startColumn;
    private int endColumn;

    public CellRange() {
    }

    public CellRange(String address) throws ConnectorException2 {
        // The sheet prefix and $ signs are dropped. Sheet1!$B$2:D10 gives startColumn 2, startRow
        // 2, endColumn 4 and endRow 10, and a single cell such as C5 uses the same part for both
        // ends.
        String[] ends = address.substring(address.lastIndexOf('!') + 1).replace("$", "").split(":");
        startColumn = toColumnNumber(ends[0].replaceAll("[0-9]", ""));
        // For a part with no digits, as in A:C, the fallback passed is 1 for the start row and the
        // start row for the end row.
        startRow = StringUtil.toInt(ends[0].replaceAll("[A-Za-z]", ""), 1);
        String last = ends[ends.length - 1];
        endColumn = toColumnNumber(last.replaceAll("[0-9]", ""));
        endRow = StringUtil.toInt(last.replaceAll("[A-Za-z]", ""), startRow);
    }

    public static int toColumnNumber(String letters) {
        int number = 0;
        for (char c : letters.toUpperCase().toCharArray())
            number = number * 26 + (c - 'A' + 1);
        return number;
    }

    public static String toColumnName(int number) {
        String name = "";
        // This reverses toColumnNumber: for 28, (28 - 1) % 26 = 1 gives B, the next number is 1
        // and gives A, so the result is AB. Zero or less gives an empty name.
        for (; number > 0; number = (number - 1) / 26)
            name = (char) ('A' + (number - 1) % 26) + name;
        return name;
    }

    public static String columnLetter(int index) {
        // index counts from 0, so 0 gives A.
        return toColumnName(index + 1);
    }

    public CellRange copy() {
        CellRange copy = new CellRange();
        copy.startRow = startRow;
        copy.endRow = endRow;
        copy.startColumn = startColumn;
        copy.endColumn = endColumn;
        return copy;
    }

    // the columns of the range from its first row on
    public CellRange getColumnRange() {
        return copy();
    }

    public boolean isEmpty() {
        // A default-constructed range, with row 0, counts as empty.
        return startRow <= 0 || endRow < startRow || endColumn < startColumn;
    }

    public boolean exceedsMaxColumns() {
        return endColumn - startColumn + 1 > 16383;
    }

    public String getAddress() {
        // The address has no sheet prefix and no $ signs, for example B2:D10.
        return getStartColumnName() + startRow + ":" + getEndColumnName() + endRow;
    }

    public String getStartColumnName() {
        return toColumnName(startColumn);
    }

    public void setStartColumnName(String name) {
        startColumn = toColumnNumber(name);
    }

    public String getEndColumnName() {
        return toColumnName(endColumn);
    }

    public int getStartRow() {
        return startRow;
    }

    public void setStartRow(int startRow) {
        this.startRow = startRow;
    }

    public int getEndRow() {
        return endRow;
    }

    public void setEndRow(int endRow) {
        this.endRow = endRow;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public void setStartColumn(int startColumn) {
        this.startColumn = startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }

    public void setEndColumn(int endColumn) {
        this.endColumn = endColumn;
    }

    // the rows from the sheet's first row to the last of the range
    public int getRowCount() {
        return endRow;
    }

    public QueryParams getParams() {
        return new QueryParams(this);
    }

    public RequestHeaders getHeaders() {
        return new RequestHeaders();
    }
}
