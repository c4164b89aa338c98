/*
 * Lists Excel Online drives, workbooks and worksheets, either as schema rows for catalog discovery
 * (plain mode) or as table rows for a query. execute reads the query's WHERE values, builds the
 * request URL and the JSON element mappings, then hands the request to ExcelOnlineReader with this
 * object as the visitor. The reader calls processRecord once per JSON record. processRecord queues
 * further pages and subfolders on the shared page provider, copies values into the output row and
 * pushes it. In plain mode it also gives each drive a unique schema name. The fields firstPage,
 * propertyCache, schemaSuffixes and usesWorkbookId carry state from execute into processRecord and
 * between records, so one instance serves one listing.
 */
package EvdeVan;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ExcelOnlineDriveSchema extends ExcelTableQuery implements RequestVisitor, ResponseVisitor
{
    /**
     * Taken from the context in execute. processRecord passes it the first page's nextLink and a
     * "folderid:<id>" entry for each workbook folder that has children; buildUrl turns a nextLink
     * with that prefix into a children URL.
     */
    private FirstPageProvider pageProvider;
    /**
     * Created lazily from the first record's names and reused for every later record, so the first
     * record fixes the mapping of record names to output columns.
     */
    private Hashtable propertyCache;
    /**
     * Maps each schema name already handed out to the last numeric suffix used for it. execute
     * seeds "ExcelOnline" with 0 so that a drive of that name is renamed rather than clashing with
     * the catalog's own schema.
     */
    private final HashMap<String, Integer> schemaSuffixes;
    /**
     * Cleared after the first record that carries a nextLink, so only that link reaches the page
     * provider.
     */
    private boolean firstPage;
    private String catalogName;
    private String workbookId;
    private boolean isWorkbooks;
    /**
     * Set when the worksheets URL took the workbook id from the connection rather than from the
     * WHERE clause; processRecord then writes that id into each row's WorkbookId column.
     */
    private boolean usesWorkbookId;
    private boolean isSharePoint;

    public ExcelOnlineDriveSchema() {
        this.schemaSuffixes = new HashMap<String, Integer>();
        this.firstPage = true;
        this.isWorkbooks = false;
        this.usesWorkbookId = false;
        this.isSharePoint = false;
    }

    @Override
    public void execute(final ConnectionProperties2 context) throws ConnectorException2 {
        this.initialize(context);
        // Falls back to the connection's name when no CatalogName value is given.
        this.catalogName = StringUtil.defaultIfEmpty(context.getValue("CatalogName"), this.connection.getName());
        final String nextLink = this.request.getValue("rows@next");
        this.pageProvider = (FirstPageProvider)context.getObject("pageprovider");
        if (this.pageProvider instanceof PagingPageProvider) {
            ((PagingPageProvider)this.pageProvider).setPagingEnabled(true);
        }
        // Only a SharePoint site is given, so the request may span several drives.
        final boolean multipleDrives = StringUtil.isNullOrEmpty(getDriveId(this.connection)) && StringUtil.isNullOrEmpty(this.request.getValue("user")) && !StringUtil.isNullOrEmpty(this.request.getValue("SharepointURL"));
        this.isSharePoint = isSharePointDrive(this.connection);
        this.isWorkbooks = StringUtil.equalsIgnoreCase(this.queryName, "workbooks");
        this.workbookId = getWorkbookIdStrict(this.connection);
        // In plain mode the table stays empty, so every containsKey check below fails and the
        // WHERE-driven branches are skipped.
        Hashtable paramTable = new Hashtable();
        if (!this.isPlain) {
            paramTable = this.queryPlan.getParamTable();
        }
        String driveId = null;
        if (StringUtil.equalsIgnoreCase(this.queryName, "workbooks")) {
            // An absent driveid filter yields "", which buildUrl treats as no drive given.
            driveId = paramTable.containsKey("driveid") ? ((FilterValue)paramTable.get("driveid")).getValue() : "";
        }
        String url = this.buildUrl(nextLink, this.isPlain, this.queryName, paramTable, driveId);
        // The worksheets URL carries a "{0}" placeholder. A WHERE workbookid is URL-encoded before
        // it is inserted; the connection's id is inserted as is. With neither value the query
        // fails, and a site-only connection is rejected afterwards.
        if (this.queryName.equals("worksheets")) {
            if (paramTable.containsKey("workbookid")) {
                url = StringUtil.format(url, new String[] { StringUtil.urlEncode(((FilterValue)paramTable.get("workbookid")).getValue()) });
            }
            else {
                if (StringUtil.isNullOrEmpty(this.workbookId)) {
                    throw ErrorFactory.missingColumn("WorkbookId");
                }
                url = StringUtil.format(url, new String[] { this.workbookId });
                this.usesWorkbookId = true;
            }
            if (multipleDrives) {
                throw ErrorFactory.create("Connection properties or query WHERE clause must point to a single drive.");
            }
        }
        this.request.setValue("tableName", this.queryName);
        this.request.setValue("usevectoritem", "true");
        this.request.setValue("requesttype", "get");
        this.request.setValue("url", url);
        final boolean isDrives = StringUtil.equalsIgnoreCase(this.queryName, "drives");
        // Query rows repeat under /json/value/. SharePoint workbooks are read from list items, so
        // each row sits one level deeper, under driveItem.
        if (!this.isPlain && !isDrives) {
            if (StringUtil.equalsIgnoreCase(this.queryName, "workbooks") && this.isSharePoint) {
                this.request.setValue("repeatelementxpath", "/json/value/driveItem/");
            }
            else {
                this.request.setValue("repeatelementxpath", "/json/value/");
            }
        }
        else if ((multipleDrives || paramTable.containsKey("siteid")) && (!isDrives || !paramTable.containsKey("id"))) {
            if (!isDrives) {
                // Indexes 0 to 4 fix the names BaseSchemaName, DriveId, DriveType, ListId and
                // SiteId, which processRecord reads back from each record.
                this.request.setIndexedValue("elementpath", "/json/value/name", 0);
                this.request.setIndexedValue("elementname", "BaseSchemaName", 0);
                this.request.setIndexedValue("elementpath", "/json/value/id", 1);
                this.request.setIndexedValue("elementname", "DriveId", 1);
                this.request.setIndexedValue("elementpath", "/json/value/driveType", 2);
                this.request.setIndexedValue("elementname", "DriveType", 2);
                this.request.setIndexedValue("elementpath", "/json/value/list/id", 3);
                this.request.setIndexedValue("elementname", "ListId", 3);
                this.request.setIndexedValue("elementpath", "/json/value/list/parentReference/siteId", 4);
                this.request.setIndexedValue("elementname", "SiteId", 4);
            }
            this.request.setValue("repeatelementxpath", "/json/value/");
        }
        else {
            if (!isDrives) {
                // Same five mappings as above, without the /value level, for a single drive
                // object.
                this.request.setIndexedValue("elementpath", "/json/name", 0);
                this.request.setIndexedValue("elementname", "BaseSchemaName", 0);
                this.request.setIndexedValue("elementpath", "/json/id", 1);
                this.request.setIndexedValue("elementname", "DriveId", 1);
                this.request.setIndexedValue("elementpath", "/json/driveType", 2);
                this.request.setIndexedValue("elementname", "DriveType", 2);
                this.request.setIndexedValue("elementpath", "/json/list/id", 3);
                this.request.setIndexedValue("elementname", "ListId", 3);
                this.request.setIndexedValue("elementpath", "/json/list/parentReference/siteId", 4);
                this.request.setIndexedValue("elementname", "SiteId", 4);
            }
            this.request.setValue("repeatelementxpath", "/json/");
        }
        if (!this.isPlain) {
            final String repeatPath = this.request.getValue("repeatelementxpath");
            // Maps each column that has a real name under the repeat path. For example, realname
            // "name" with repeat path "/json/value/" gives "/json/value/name".
            for (final ColumnMeta columnMeta : this.columnSet.toArray()) {
                final String realName = columnMeta.getProperty("other:realname");
                if (!StringUtil.isNullOrEmpty(realName)) {
                    this.request.setNamed("elementpath", repeatPath + realName);
                    this.request.setNamed("elementname", columnMeta.getName());
                }
            }
        }
        else {
            this.request.setValue("isSchemaCall", "true");
        }
        this.schemaSuffixes.put("ExcelOnline", 0);
        try {
            // The reader calls processRecord for each record before this call returns.
            this.context.call(new ExcelOnlineReader(), this.request, this);
        }
        catch (ConnectorException2 ex) {
            // Fatal and retryable errors always propagate. Any other error is swallowed only when
            // its message contains "[accessDenied] Access denied" (case ignored), which ends the
            // listing without an error.
            if (SqlExceptionFactory.isFatal(ex) || SqlExceptionFactory.isRetryable(ex)) {
                throw ex;
            }
            if (!StringUtil.contains(StringUtil.getMessage(ex), "[accessDenied] Access denied", true)) {
                throw ex;
            }
        }
        // Placed after the call, so the extra "ExcelOnline" schema row follows the drive rows.
        if (this.isCatalogCheck() && this.isPlain) {
            this.context.setValue("BaseCatalogName", this.catalogName);
            this.context.setValue("BaseSchemaName", "ExcelOnline");
            this.context.push();
        }
    }

    @Override
    public void processRecord(final Properties2 record) throws ConnectorException2 {
        if (this.firstPage && !StringUtil.isNullOrEmpty(record.getValue("nextLink"))) {
            this.pageProvider.setNextPage(record.getValue("nextLink"));
            this.firstPage = false;
        }
        // Subfolders are queued before the non-workbook check, so folders are still walked even
        // though their own rows are dropped. No folder is queued when the search API is in use.
        if (this.isWorkbooks) {
            final int childCount = StringUtil.toInt(record.getValue("folder_childCount"), 0);
            if (childCount > 0 && !this.useSearchApi) {
                this.pageProvider.setNextPage("folderid:" + record.getValue("id"));
            }
            if (this.isNotWorkbookFile(record)) {
                return;
            }
        }
        if (this.propertyCache == null) {
            this.propertyCache = new Hashtable();
            if (!this.isPlain) {
                PropertyUtil.prepareCopy(record.getNames(), this.columnSet, this.context.getInputItem(), this.propertyCache);
            }
            else {
                // In plain mode only the four fixed drive columns are copied from the record;
                // BaseSchemaName is set separately below.
                PropertyUtil.prepareCopy(record.getNames(), new ColumnMetaSet(new ColumnMeta[] { new ColumnMeta("DriveId", java.sql.Types.VARCHAR, 255), new ColumnMeta("DriveType", java.sql.Types.VARCHAR, 255),
                        new ColumnMeta("ListId", java.sql.Types.VARCHAR, 255), new ColumnMeta("SiteId", java.sql.Types.VARCHAR, 255) }), this.context.getInputItem(), this.propertyCache);
            }
        }
        if (this.isPlain) {
            this.context.setValue("BaseCatalogName", this.catalogName);
            final String schemaName = StringUtil.defaultIfEmpty(record.getValue("BaseSchemaName"), "Drive");
            final String driveType = StringUtil.defaultIfEmpty(record.getValue("DriveType"), "");
            this.addDriveType(driveType);
            // Personal drives are always named "Personal"; other drives take their name, or
            // "Drive" when the name is empty.
            final String baseName = StringUtil.equalsIgnoreCase(driveType, "personal") ? "Personal" : schemaName;
            // Example: the first "Documents" drive is not in the map, so it gets "Documents" and
            // the entry Documents:0. The second starts at suffix 0, finds "Documents" taken,
            // becomes "Documents_1", and stores Documents:1 and Documents_1:0. A third becomes
            // "Documents_2". A drive named "ExcelOnline" becomes "ExcelOnline_1".
            if (StringUtil.equalsIgnoreCase(baseName, "ExcelOnline") || this.schemaSuffixes.containsKey(baseName)) {
                // Append a numeric suffix until the schema name is unique.
                int suffix = 0;
                String uniqueName = baseName;
                if (this.schemaSuffixes.containsKey(baseName)) {
                    suffix = this.schemaSuffixes.get(baseName);
                }
                while (this.schemaSuffixes.containsKey(uniqueName)) {
                    uniqueName = baseName + "_" + ++suffix;
                }
                this.schemaSuffixes.put(baseName, suffix);
                if (!StringUtil.equalsIgnoreCase(uniqueName, baseName)) {
                    this.schemaSuffixes.put(uniqueName, 0);
                }
                this.context.setValue("BaseSchemaName", uniqueName);
            }
            else if (StringUtil.isNullOrEmpty(this.context.getInputItem().getValue("BaseSchemaName"))) {
                this.context.setValue("BaseSchemaName", baseName);
                this.schemaSuffixes.put(baseName, 0);
            }
        }
        if (this.usesWorkbookId) {
            this.context.setValue("WorkbookId", this.workbookId);
        }
        // Set only when the connection names no drive, no SharePoint URL is given and the
        // connection is not app-only.
        if (StringUtil.isNullOrEmpty(getDriveId(this.connection)) && StringUtil.isNullOrEmpty(this.request.getValue("SharepointURL")) && !this.appOnly) {
            this.context.setValue("IsUsersOneDrive", "True");
        }
        final Vector rowValues = record.getRowValues();
        PropertyUtil.copyProperties(record.getNames(), rowValues, this.propertyCache);
        // For workbooks without a DriveId in the input, the row takes the connection's user value,
        // or else the connection's drive id.
        if (StringUtil.equalsIgnoreCase(this.queryName, "workbooks") && StringUtil.isNullOrEmpty(this.context.getInputItem().getValue("DriveId"))) {
            if (!StringUtil.isNullOrEmpty(this.connection.getProperty("user"))) {
                this.context.setValue("DriveId", this.connection.getProperty("user"));
            }
            else {
                final String driveId = getDriveId(this.connection);
                if (!StringUtil.isNullOrEmpty(driveId)) {
                    this.context.setValue("DriveId", driveId);
                }
            }
        }
        // Each record that reaches this point produces exactly one output row.
        this.context.push();
    }

    private String buildUrl(final String nextLink, final boolean schemaCall, final String resource, final Hashtable filters, final String driveId) throws ConnectorException2 {
        // A real next-page URL is returned unchanged. A "folderid:" marker still needs a URL built
        // from it.
        if (!StringUtil.isNullOrEmpty(nextLink) && !StringUtil.startsWith(nextLink, "folderid:", true)) {
            return nextLink;
        }
        // Schema calls, siteid filters and the Drives table start from the service base URL; other
        // resources start from the drive's item URL.
        String url = (schemaCall || filters.containsKey("siteid") || StringUtil.equalsIgnoreCase("Drives", this.queryName)) ? ConnectionSetup.baseUrl : this.buildItemUrl(driveId);
        if (this.getSupportedResources().containsKey(resource)) {
            if (resource.equals("workbooks")) {
                if (this.isSharePoint) {
                    // A SharePoint workbook URL points at the drive's backing list. The drive row
                    // is looked up by id to get its SiteId and ListId. Single quotes are doubled
                    // to fit the quoted literal, so a'b becomes 'a''b'. An empty id, or no
                    // matching row, raises the single-drive error. This path returns before any
                    // folder marker is handled.
                    final String resolvedDriveId = StringUtil.defaultIfEmpty(driveId, getDriveId(this.connection));
                    final String quotedDriveId = resolvedDriveId == null ? null : resolvedDriveId.replace("'", "''");
                    final HashMap overrides = new HashMap();
                    final Properties2[] driveRows = StringUtil.isNullOrEmpty(quotedDriveId) ? new Properties2[0] : runConfigQuery(this.connection, overrides, "SELECT * FROM [ExcelOnline].[Drives] WHERE [Id] = '" + quotedDriveId + "'");
                    if (driveRows.length == 0) {
                        throw ErrorFactory.create("Connection properties or query WHERE clause must point to a single drive.");
                    }
                    return buildListItemsUrl(driveRows[0].getValue("SiteId"), driveRows[0].getValue("ListId"));
                }
                if (!StringUtil.isNullOrEmpty(nextLink) && StringUtil.startsWith(nextLink, "folderid:", true)) {
                    // Example: "folderid:ABC" splits on ":" to "ABC" and gives url +
                    // "/items/ABC/children".
                    final String folderId = StringUtil.split(nextLink, ":")[1];
                    url = url + "/items/" + folderId + "/children";
                }
                else {
                    url += this.rootPath;
                }
            }
            else if (resource.equals("worksheets")) {
                url += "/items/{0}/workbook/worksheets/";
            }
            else if (resource.equals("drives")) {
                // Personal accounts, when the connection is not app-only, omit the expand=list
                // option.
                final boolean skipListExpand = !this.appOnly && new BusinessAccountChecker(this.context, this.request).isPersonalAccount();
                final String expand = skipListExpand ? "" : "?expand=list";
                // A siteid filter takes precedence over an id filter; with neither filter, the
                // drive from the connection settings is used.
                if (filters.containsKey("siteid")) {
                    url = url + "sites/" + ((FilterValue)filters.get("siteid")).getValue() + "/drives" + expand;
                }
                else if (filters.containsKey("id")) {
                    url = url + "drives/" + ((FilterValue)filters.get("id")).getValue() + expand;
                }
                else {
                    url = url + this.buildBaseUrl() + expand;
                }
            }
        }
        else {
            // Resources that are not supported fall back to the connection's drive path, adding
            // expand=list for SharePoint.
            url += this.buildBaseUrl();
            if (this.isSharePoint) {
                url += "?expand=list";
            }
        }
        return url;
    }

    /**
     * The drive path is chosen in this order: user, drive id, SharePoint URL, app-only client id,
     * then the signed-in user's drive.
     */
    private String buildBaseUrl() throws ConnectorException2 {
        if (!StringUtil.isNullOrEmpty(this.request.getValue("User"))) {
            return "users/" + this.request.getValue("User") + "/drive";
        }
        final String driveId = getDriveId(this.connection);
        if (!StringUtil.isNullOrEmpty(driveId)) {
            return "drives/" + driveId;
        }
        if (!StringUtil.isNullOrEmpty(this.request.getValue("SharepointURL"))) {
            final UriInfo sharePointUrl = parseSharePointUrl(this.request.getValue("SharepointURL"));
            final String host = sharePointUrl.getHost();
            final String sitePath = StringUtil.trimSlashes(StringUtil.removeLeading(sharePointUrl.getPath(), '/'));
            // Example: host H with path "/sites/team/" gives "sites/H:/sites/team:/drives"; with
            // no path it gives "sites/H/drives".
            return StringUtil.isNullOrEmpty(sitePath) ? ("sites/" + host + "/drives") : ("sites/" + host + ":/" + sitePath + ":/drives");
        }
        if (this.appOnly) {
            return StringUtil.isNullOrEmpty(this.connection.getProperty("oauthclientid")) ? "drive" : (this.connection.getProperty("OAuthClientId") + "/drive");
        }
        return "me/drive";
    }

    private void addDriveType(final String driveType) {
        // Only the first drive type seen is stored on the connection; later calls leave it
        // unchanged.
        if (this.connection.getPropertyStore().get("DriveType") == null) {
            this.connection.getPropertyStore().put("DriveType", new StringValue(driveType));
        }
    }

    @Override
    public String getName() {
        return null;
    }

    /**
     * True when the connection sets Views or leaves Tables empty; execute then adds the catalog's
     * own schema row in plain mode.
     */
    private boolean isCatalogCheck() {
        final boolean hasViews = !StringUtil.isNullOrEmpty(this.connection.getProperty("Views"));
        final boolean noTables = StringUtil.isNullOrEmpty(this.connection.getProperty("Tables"));
        return hasViews || noTables;
    }
}
