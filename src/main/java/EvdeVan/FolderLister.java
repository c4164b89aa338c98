/*
 * Walks a drive folder tree and sorts what it finds into files and folders. load either hands a
 * configured path to listPath, or starts at the drive root or a configured rootId and walks down
 * through collect, then filters the files. listChildren stores the children URL in shared fields.
 * runRequests then runs one request per page, and processRecord, as the visitor, gathers items and
 * follows nextLink. The morePages, url and items fields are shared by all of these calls.
 */
package EvdeVan;

import java.util.ArrayList;

public class FolderLister extends TableListFactory implements RequestVisitor, TableList {
    private final RequestContext2 options;
    /**
     * Starts true so the first runRequests loop sends at least one request.
     */
    private boolean morePages = true;
    private ArrayList<WorksheetInfo> items = new ArrayList();
    private String url;
    private String valuePath;
    private ArrayList<WorksheetInfo> files = new ArrayList();
    private final ArrayList<WorksheetInfo> folders = new ArrayList();

    public FolderLister(RequestContext2 context) {
        this.options = context;
    }

    @Override
    public void load() throws ConnectorException2 {
        // A configured path uses its own listing and skips the filter applied in the root walk
        // below.
        if (!StringUtil.isNullOrEmpty(this.options.path)) {
            this.files.addAll(this.listPath(this.options, this.options.path));
        } else {
            // Without a configured rootId the walk starts at the drive root.
            String rootId = "root";
            if (!StringUtil.isNullOrEmpty(this.options.rootId)) {
                rootId = this.options.rootId;
            }

            // The start point is wrapped as a folder item so its id can feed buildUrl.
            this.collect(this.listChildren(new WorksheetInfo("root", rootId, "folder")));
            if (!StringUtil.isNullOrEmpty(this.options.filter)) {
                this.files = this.filter(this.files, this.options.filter);
            }
        }

    }

    @Override
    public ArrayList<WorksheetInfo> getFiles() {
        return this.files;
    }

    public ArrayList<WorksheetInfo> getFolders() {
        return this.folders;
    }

    // Folders are walked recursively; everything else is collected as a file.
    private void collect(ArrayList<WorksheetInfo> results) throws ConnectorException2 {
        for (WorksheetInfo item : results) {
            // A folder whose folder_childCount is above zero is listed and walked at once, depth
            // first. A missing or non-numeric count reads as 0, so that folder is recorded but not
            // walked.
            if (StringUtil.equalsIgnoreCase(item.getType(), "folder")) {
                // Turns the paging loop back on, because the last page of the previous listing
                // left it false.
                this.morePages = true;
                this.folders.add(item);
                if (StringUtil.toInt(item.getProperties().get("folder_childCount"), 0) > 0) {
                    this.collect(this.listChildren(item));
                }
            } else {
                this.files.add(item);
            }
        }

    }

    private void buildUrl(String itemId) throws ConnectorException {
        // Only ids other than "root" get the items/ prefix. For example, id "A1" gives
        // ".../items/A1/children", while "root" gives ".../root/children".
        if (!StringUtil.equalsIgnoreCase(itemId, "root")) {
            itemId = "items/" + itemId;
        }

        this.url = ExcelTableQuery.buildDriveUrl(this.options.driveId, this.options.connection, null) + "/" + itemId + "/children";
        if (this.options.foldersOnly) {
            // Adds a URL-encoded query that keeps only items with a folder property.
            this.url = this.url + "?$filter=folder%20ne%20null";
        }

        this.valuePath = "/json/value";
    }

    private ArrayList<WorksheetInfo> listChildren(WorksheetInfo information) throws ConnectorException {
        this.items = new ArrayList();
        this.buildUrl(information.getId());
        return this.runRequests();
    }

    // Requests pages until no "nextLink" is returned.
    private ArrayList<WorksheetInfo> runRequests() throws ConnectorException {
        try {
            this.items = new ArrayList();

            // Each pass clears the flag. processRecord sets it again and replaces url when a
            // record carries a nextLink, so the next pass fetches that page.
            while(this.morePages) {
                this.morePages = false;
                this.options.request.setValue("requesttype", "get");
                this.options.request.setValue("url", this.url);
                this.options.request.setValue("repeatelementxpath", this.valuePath);
                ExcelOnlineReader responder = new ExcelOnlineReader();
                // This lister is passed as the visitor, and its processRecord receives the
                // records.
                RequestExecutor2 executor = new RequestExecutor2(this.options.context, this.options.request, responder, this);
                executor.execute();
            }

            // Returns a shallow copy, separate from the items field.
            return (ArrayList)this.items.clone();
        } catch (Exception ex) {
            // Any failure, including one from the executor, is rethrown as a ConnectorException
            // marked not handled, using the message ErrorInfoReader gives.
            throw ConnectorException.wrap(ex, ErrorInfoReader.read(ex).getMessage()).setHandled(false);
        }
    }

    @Override
    public void processRecord(Properties2 record) throws ConnectorException2 {
        if (!StringUtil.isNullOrEmpty(record.getValue("nextLink"))) {
            this.morePages = true;
            this.url = record.getValue("nextLink");
        }

        // Records that have a folder_childCount are always kept, so folders reach collect whatever
        // isMatch decides.
        if (!StringUtil.isNullOrEmpty(record.getValue("folder_childCount")) || this.isMatch(record)) {
            this.items.add(WorksheetInfo.fromRecord(record));
        }

    }

    /**
     * For each column with an other:realname property, each comma-separated part sets an element
     * path under json/value/ together with the column name. For example, "a,b" on column X sets
     * json/value/a and then json/value/b, both named X.
     */
    public void mapColumns(ColumnMetaSet expectedSchema) throws ConnectorException2 {
        String parentPath = "json/value/";
        for (ColumnMeta cmeta : expectedSchema.toArray()) {
            String realName = cmeta.getProperty("other:realname");
            if (!StringUtil.isNullOrEmpty(realName)) {
                for (String compoundRealName : StringUtil.split(realName, true, ",")) {
                    this.options.request.setNamed("elementpath", parentPath + compoundRealName);
                    this.options.request.setNamed("elementname", cmeta.getName());
                }
            }
        }

    }
}
