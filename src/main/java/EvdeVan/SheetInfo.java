/*
 * Public fields hold a table name and where its data sits: drive, workbook, sheet and range.
 * Either constructor fills them, and other code may read and change them directly afterwards.
 */
package EvdeVan;

// A worksheet listed as a table, or a table that DefineTables names.
public class SheetInfo {
    public String tableName;
    public String driveId;
    public String workbookId;
    public String workbookName;
    public long workbookSize;
    public String sheetName;
    public String sheetId;
    public String range;
    public boolean userDefined;

    /**
     * Only the table name is set; the other strings stay null, workbookSize zero and userDefined
     * false.
     */
    public SheetInfo(String tableName) {
        this.tableName = tableName;
    }

    public SheetInfo(String tableName, String driveId, String workbookId, String workbookName, long workbookSize, String sheetName, String sheetId, String range, boolean userDefined) {
        this.tableName = tableName;
        this.driveId = driveId;
        this.workbookId = workbookId;
        this.workbookName = workbookName;
        this.workbookSize = workbookSize;
        this.sheetName = sheetName;
        this.sheetId = sheetId;
        this.range = range;
        this.userDefined = userDefined;
    }
}
