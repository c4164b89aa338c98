/*
 * Picks a FolderLister for a request context and supplies the drive queries its listers use. With
 * no workbook id the plain FolderLister is used; with one, load fetches only that workbook's item
 * and adds its entries to getFiles. listPath sends a GET through RequestExecutor2 and turns each
 * JSON record into a WorksheetInfo; filter and isMatch narrow results by name.
 */
package EvdeVan;

import java.util.ArrayList;

// Lists the workbooks of a drive; FolderLister walks its folders.
public abstract class TableListFactory {
    public static TableList create(final RequestContext2 context) {
        return StringUtil.isNullOrEmpty(context.workbookId) ? new FolderLister(context) : new FolderLister(context) {
            @Override
            public void load() throws ConnectorException2 {
                try {
                    // A null path makes listPath address the item by workbookId.
                    getFiles().addAll(listPath(context, null));
                } catch (ConnectorException2 ex) {
                    // a drive that does not hold the workbook lists none of its sheets
                    if (!SqlExceptionFactory.isNotFound(ex))
                        throw ex;
                }
            }
        };
    }

    protected ArrayList<WorksheetInfo> listPath(RequestContext2 options, String path) throws ConnectorException2 {
        Properties2 request = options.context.createItem();
        StringUtil.copyProperties(options.request, request, false);
        // A null path addresses the item by id under "/items/"; any other path goes under
        // "/root:/" after trimSlashes.
        request.setValue("url", ExcelTableQuery.buildDriveUrl(options.driveId, options.connection, null) + (path == null ? "/items/" + options.workbookId : "/root:/" + StringUtil.trimSlashes(path)));
        request.setValue("repeatelementxpath", "/json");
        request.setValue("requesttype", "get");
        ArrayList<WorksheetInfo> found = new ArrayList<WorksheetInfo>();
        for (Properties2 item : new RequestExecutor2(options.context, request, new ExcelOnlineReader()).execute())
            found.add(WorksheetInfo.fromRecord(item));
        return found;
    }

    // a filter such as "Sales*" matches the names of the files, ignoring case
    protected ArrayList<WorksheetInfo> filter(ArrayList<WorksheetInfo> files, String filter) {
        ArrayList<WorksheetInfo> kept = new ArrayList<WorksheetInfo>();
        // \Q and \E quote the name so dots and other regex signs match literally; each "*" closes
        // the quote, adds ".*" and reopens it. matches needs the whole name, so "Sales*" matches
        // "sales-q1.xlsx" but not "old Sales.xlsx".
        String pattern = "(?i)\\Q" + filter.replace("*", "\\E.*\\Q") + "\\E";
        for (WorksheetInfo file : files) {
            if (file.getName() != null && file.getName().matches(pattern))
                kept.add(file);
        }
        return kept;
    }

    protected boolean isMatch(Properties2 record) throws ConnectorException2 {
        // Lower-casing lets ".XLSX" and ".XlsM" pass; a null name fails.
        String name = StringUtil.toLowerCase(record.getValue("name"));
        return name != null && (name.endsWith(".xlsx") || name.endsWith(".xlsm"));
    }
}
