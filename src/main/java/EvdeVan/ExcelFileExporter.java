/*
 * Lists a workbook's worksheets when run as a Task. It sends the prepared request through
 * RequestExecutor2 with an ExcelOnlineReader and turns each returned sheet's name and id into a
 * SheetInfo. Each SheetInfo also carries the workbook's id, name, size and drive. The same object
 * is returned as the TaskResult, so getSheets and getIndex are read after run.
 */
package EvdeVan;

import java.util.Vector;

// Reads the worksheets of one workbook for ExcelTableReader.
public class ExcelFileExporter implements Task, TaskResult {
    private final ProcedureCaller caller;
    private final Properties2 request;
    private final Properties2 workbook;
    private final String idName;
    private final String index;
    private final String driveId;
    private final Vector<SheetInfo> sheets = new Vector<SheetInfo>();

    public ExcelFileExporter(ProcedureCaller caller, Properties2 request, Properties2 workbook, String idName, String index, String driveId, RequestContext2 rc) {
        this.caller = caller;
        this.request = request;
        this.workbook = workbook;
        this.idName = idName;
        this.index = index;
        this.driveId = driveId;
    }

    @Override
    public TaskResult run() throws Exception {
        String workbookId = workbook.getValue(idName);
        // Text that is not a whole number makes Long.parseLong throw NumberFormatException.
        long size = Long.parseLong(StringUtil.defaultIfEmpty(workbook.getValue("size"), "0"));
        for (Properties2 sheet : new RequestExecutor2(caller, request, new ExcelOnlineReader()).execute())
            sheets.add(new SheetInfo(null, StringUtil.defaultIfEmpty(driveId, workbook.getValue("parentReference_driveId")), workbookId, workbook.getValue("name"), size, sheet.getValue("name"), sheet.getValue("id"), "", false));
        return this;
    }

    public String getIndex() {
        return index;
    }

    public Vector<SheetInfo> getSheets() {
        return sheets;
    }
}
