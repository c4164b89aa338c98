/*
 * Builds and runs worksheet queries against workbooks reached through a drive URL. initialize
 * copies connection and query settings into a working request, resolves the workbook from the
 * Workbook property and, for statements on a sheet rather than a listed resource, loads table
 * metadata, opens a workbook session and prepares a WorksheetFilterQuery. Writes turn the plan's
 * pending column values into CellBlock and RangeBuilder JSON bodies. Reads point the request at
 * the right JSON array, then fillRow maps each returned cell onto the selected columns with date,
 * time, currency and null handling. Token helpers cache access tokens per tenant and scope, and
 * request new ones with a refresh-token, client-secret or signed-JWT grant.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.Vector;

public class ExcelTableQuery {
	/**
	 * Set by initialize; every item built here comes from its createItem, and the shared and local
	 * stores are reached through it.
	 */
	protected ConnectionProperties2 context;
	protected ConnectionContext connection = null;
	/**
	 * Working copy of the result item with defaults applied; each outgoing request in this class
	 * starts as a copy of it.
	 */
	protected Properties2 request;
	protected QueryPlan query;
	protected ColumnMetaSet columnSet = null;
	/**
	 * Built by buildQuery only for SELECT, UPDATE, DELETE or INSERT statements and stays null on
	 * the plain path, so the row-building and column-filling methods need a non-plain query.
	 */
	protected WorksheetFilterQuery queryPlan;
	protected TableInfo tableInfo;
	/**
	 * Parameter table of the prepared plan; findRowId scans its keys for the primary-key column.
	 */
	protected Hashtable rowValues = new Hashtable();
	protected String sheetId = "";
	protected String workbookId = null;
	protected String tableName;
	/**
	 * Comes from a "#" or "!" suffix on the table name or from a defined table's stored range;
	 * otherwise fillRow fills it from the worksheet's used range.
	 */
	protected CellRange range = null;
	/**
	 * Set by buildRangeJson to a range(address='...') segment for the row being written, or to an
	 * empty string when the address is empty.
	 */
	protected String targetRange = "";
	protected boolean hasHeader = false;
	protected boolean allowFormula = true;
	/**
	 * Row number of the header, read from the primary-key column's other:headerindex; validateId
	 * uses it as the lowest allowed id.
	 */
	protected int headerIndex = 1;
	protected int pageSize = 1000;
	protected String valueRenderOption;
	/**
	 * The value kind's hash code as a string; setupRequest stores values under this name, and
	 * hasOnlyNullValues and fillColumns read them back under it.
	 */
	private String elementName;
	protected boolean definedTable = false;
	/**
	 * Result of initQuery: true when there is no query to plan.
	 */
	protected boolean isPlain = true;
	/**
	 * True when a drive id, SharePoint URL, user or app-only login is in play.
	 */
	protected boolean requiresSession = false;
	protected boolean appOnly = false;
	protected String queryName;
	private QueryType queryType;
	protected ColumnMeta[] keyColumns;
	/**
	 * Search on the root for '.xls' when UseSearchAPI is on, otherwise list the root's children.
	 */
	protected String rootPath;
	protected String primaryKey;

	protected boolean useSearchApi = true;
	protected boolean usePagination = false;
	protected String folderId;
	protected boolean showEmptyRows;
	protected boolean includePrimaryKey;
	protected boolean includePreRangeColumns;
	protected String nullValueMode;
	protected String[] nullValues;
	public boolean useSessions;
	public String sessionId;

	/**
	 * Runs only when no workbook id is known yet from WorkbookID or the stores. A Workbook value
	 * that is not a URL, not an .xlsx/.xlsm name and matches 20 to 50 upper-case letters, digits,
	 * underscores or dashes is stored as a workbook id. A URL is resolved through the shares
	 * endpoint. Plain file names are left for other code to resolve.
	 */
	protected void resolveWorkbook(ConnectionProperties2 context, Properties2 request) throws ConnectorException2 {
		if (StringUtil.isNullOrEmpty(ExcelTableQuery.getWorkbookIdStrict(connection))) {
			String workbookPrompt = connection.getProperty("Workbook");
			if (!StringUtil.isNullOrEmpty(workbookPrompt)) {
				PropertyStore store = PropertyUtil.getSharedStore(context);
				String requestType;
				if (!StringUtil.startsWith(workbookPrompt, "https://", true) && !StringUtil.startsWith(workbookPrompt, "http://", true)) {
					// A value ending in .xlsx or .xlsm is a file name, so only other values are
					// tested against the id pattern.
					if (!new RegexPattern("\\.(xlsx|xlsm)$", 4).matches(workbookPrompt)) {
						String workbookIdPattern = "^[A-Z0-9_-]{20,50}$";
						boolean isPotentialWorkbookId = new RegexPattern(workbookIdPattern).matches(workbookPrompt);
						if (isPotentialWorkbookId) {
							requestType = "WorkbookId_By_Workbook_Prp";
							PropertyUtil.put(store, requestType, workbookPrompt);
						}
					}
				} else {
					// a shared link is resolved to its drive item
					String encodedUrl = StringUtil.base64UrlEncode(workbookPrompt);
					// The shares endpoint takes the base64url-encoded link with a "u!" prefix in
					// place of an item id.
					String urlWithPrefix = "u!" + encodedUrl;
					requestType = ConnectionSetup.baseUrl + "shares/" + urlWithPrefix + "/driveItem";
					Properties2 shareRequest = context.createItem();
					// Settings are copied from the caller's request so the share lookup uses the
					// same authentication and connection values.
					StringUtil.copyProperties(request, shareRequest, false);
					shareRequest.setValue("url", requestType);
					shareRequest.setValue("repeatelementxpath", "/json");
					shareRequest.setValue("getAllRepeatElementTags", StringUtil.booleanToString(true));
					shareRequest.setValue("requesttype", "get");
					RequestExecutor2 executor = new RequestExecutor2(context, shareRequest, new ExcelOnlineReader());
					// Only the first returned item is used; its parent drive id and item id are
					// stored under the keys that getDriveId and getWorkbookId look up first, ahead
					// of the Drive and Workbook fallbacks.
					Properties2 workbookItem = executor.execute().get(0);
					String driveId = workbookItem.getValue("parentReference_driveId");
					String workbookItemId = workbookItem.getValue("id");
					PropertyUtil.put(store, "WorkbookItem", workbookItem);
					if (!StringUtil.isNullOrEmpty(driveId)) {
						PropertyUtil.put(store, "Drive_By_Share_Url", driveId);
					}

					if (!StringUtil.isNullOrEmpty(workbookItemId)) {
						PropertyUtil.put(store, "WorkbookId_By_Share_Url", workbookItemId);
					}
				}
			}
		}
	}

	/**
	 * Takes the service settings from the current tableInfo, so it needs initSheet to have run for
	 * a sheet query.
	 */
	protected CellRange getUsedRange(ConnectionProperties2 context, Properties2 request, String workbookUrl, String workbookId) throws ConnectorException2 {
		ServiceConfig serviceConfig = ServiceConfig.fromProperties(this.tableInfo);
		return this.getUsedRangeWithSettings(context, request, workbookUrl, workbookId, serviceConfig);
	}

	/**
	 * Fetches the used-range address once per local store and caches it under RangeAddress; later
	 * calls reuse it. Example: a response of Sheet1!B2:F40 caches B2:F40, and with
	 * includePreRangeColumns the start column becomes A, giving A2:F40.
	 */
	protected CellRange getUsedRangeWithSettings(ConnectionProperties2 context, Properties2 request, String workbookUrl, String workbookId, ServiceConfig serviceConfig) throws ConnectorException2 {
		String usedAddress = StringUtil.asString(PropertyUtil.get(PropertyUtil.getLocalStore(context), "RangeAddress"));
		if (StringUtil.isNullOrEmpty(usedAddress)) {
			Properties2 rangeRequest = context.createItem();
			StringUtil.copyProperties(request, rangeRequest, false);
			rangeRequest.setValue("sessionId", this.sessionId);
			String rangeUrl = workbookUrl + workbookId + "/usedRange/address";
			rangeRequest.setValue("url", rangeUrl);
			rangeRequest.setValue("repeatelementxpath", "/json");
			rangeRequest.setValue("getAllRepeatElementTags", StringUtil.booleanToString(false));
			// Reads the single value at /json/value and names it "range", which the next lines
			// read back.
			rangeRequest.setIndexedValue("elementpath", "/json/value", 0);
			rangeRequest.setIndexedValue("elementname", "range", 0);
			rangeRequest.setValue("requesttype", "get");
			RequestExecutor2 executor = new RequestExecutor2(context, rangeRequest, serviceConfig, new ExcelOnlineReader());
			Properties2 rangeResult = executor.execute().get(0);
			String fullAddress = rangeResult.getValue("range");
			String[] f = StringUtil.split(fullAddress, "!");
			// Keeping only the last piece drops the sheet prefix; an address with no "!" is used
			// whole.
			usedAddress = f[f.length - 1];

			PropertyUtil.put(PropertyUtil.getLocalStore(context), "RangeAddress", usedAddress);
		}

		CellRange usedRange = new CellRange(usedAddress);
		if (this.includePreRangeColumns) {
			usedRange.setStartColumnName("A");
		}

		return usedRange;
	}

	/**
	 * Table names that mean drive-level resources rather than worksheets; initQuery skips sheet
	 * setup and sessions for them. Keys are lower case, so the caller lower-cases the name before
	 * the lookup.
	 */
	protected static Hashtable getSupportedResources() {
		Hashtable resources = new Hashtable();
		resources.put("workbooks", true);
		resources.put("worksheets", true);
		resources.put("drives", true);
		resources.put("folders", true);
		resources.put("sharepointsites", true);
		return resources;
	}

	/**
	 * Maps the render option to the JSON array a range response carries: FormattedValue to text,
	 * Formula to formulas, UnformattedValue or any other value to values, ignoring case.
	 */
	public static String getValueKind(String valueOption) {
		if (StringUtil.equalsIgnoreCase(valueOption, "FormattedValue")) {
			return "text";
		} else if (StringUtil.equalsIgnoreCase(valueOption, "UnformattedValue")) {
			return "values";
		} else {
			return StringUtil.equalsIgnoreCase(valueOption, "Formula") ? "formulas" : "values";
		}
	}

	/**
	 * The second argument makes true the default when Header gives no boolean.
	 */
	protected boolean hasHeaderRow() throws ConnectorException2 {
		String hasHeaderProp = this.request.getValue("Header");
		return StringUtil.toBoolean(hasHeaderProp, true);
	}

	/**
	 * Any value other than UserEntered or Raw, in any case, throws. formatCellValue calls this for
	 * each non-empty cell, so writing data fails while ValueInputOption is unset or wrong.
	 */
	protected String getValueInputOption() throws ConnectorException2 {
		String valueInputOptionProp = this.request.getValue("ValueInputOption");
		if (StringUtil.equalsIgnoreCase(valueInputOptionProp, "UserEntered")) {
			return "USER_ENTERED";
		} else if (StringUtil.equalsIgnoreCase(valueInputOptionProp, "Raw")) {
			return "RAW";
		} else {
			throw ErrorFactory.create("Invalid [{0}] property value", "ValueInputOption");
		}
	}

	/**
	 * Must run before the other instance methods, since it fills the fields they read. Order
	 * matters: initQuery needs includePrimaryKey, useSessions, request and connection already set,
	 * and requiresSession and keyColumns read the primaryKey that initQuery chooses.
	 */
	protected void initialize(ConnectionProperties2 context) throws ConnectorException2 {
		this.context = context;
		this.connection = (ConnectionContext)context.getObject("connection");
		this.query = (QueryPlan)context.findObject("query");
		if (this.query != null && this.query.getStatement() != null) {
			// Lower-cased so comparisons against queryName ignore case.
			this.queryName = this.query.getStatement().getTableName().toLowerCase();
		} else {
			this.queryName = "";
		}

		this.request = this.context.createItem();
		StringUtil.copyProperties(this.context.getResultItem(), this.request, false);
		// Defaults go on before ConnectionSetup.configure sees the request.
		StringUtil.setDefaults(this.request, ExcelDefaults.FILTER_OPERATOR, ExcelDefaults.SESSION_ID, ExcelDefaults.POST_DATA, ExcelDefaults.FORMAT, "EQUALS", (String)null, (String)null, "json");
		ConnectionSetup.configure(this.context, this.request);
		if (StringUtil.isNullOrEmpty(this.request.getValue("token")) && (AuthUtil.isAppOnly(this.connection) || StringUtil.equalsIgnoreCase(this.connection.getProperty("InitiateOAuth"), "REFRESH")))
			this.request.setValue("token", this.getCachedToken(this.connection.getProperty("AzureTenant"), this.request.getValue("resource") + ".default", true));
		this.includePreRangeColumns = this.connection.getBoolean("IncludePreRangeColumns", true);
		this.includePrimaryKey = this.connection.getBoolean("IncludePrimaryKey", true);
		this.useSessions = this.connection.getBoolean("UseSessions", true);
		this.usePagination = this.connection.getBoolean("UsePagination", false);
		this.allowFormula = StringUtil.toBoolean(this.request.getValue("AllowFormula"), true);
		this.folderId = StringUtil.defaultIfEmpty(this.connection.getProperty("FolderId"), null);
		this.useSearchApi = StringUtil.toBoolean(this.connection.getProperty("UseSearchAPI"), true);
		String findStr = this.useSearchApi ? "search(q='.xls')" : "children";
		this.rootPath = "/root/" + findStr;
		this.valueRenderOption = StringUtil.defaultIfEmpty(this.connection.getProperty("ValueRenderOption"), "FormattedValue");
		String valueKind = getValueKind(this.valueRenderOption);
		// Derived from the same value kind that setupRequest uses, so reads and their lookups
		// agree on the element name.
		this.elementName = StringUtil.asString(valueKind.hashCode());
		this.appOnly = AuthUtil.isAppOnly(this.connection);
		this.showEmptyRows = StringUtil.toBoolean(this.connection.getProperty("ShowEmptyRows"), false);
		this.nullValueMode = this.connection.getProperty("NullValueMode");
		this.nullValues = StringUtil.split(this.connection.getProperty("NullValues"), true, ",");
		this.isPlain = this.initQuery();
		String driveId = getDriveId(this.connection);
		// Any one of a drive id, SharePoint URL, user or app-only login is enough to require a
		// session.
		this.requiresSession = !StringUtil.isNullOrEmpty(driveId) || !StringUtil.isNullOrEmpty(this.request.getValue("SharepointURL")) || !StringUtil.isNullOrEmpty(this.request.getValue("user")) || this.appOnly;
		// A single key column named after the primary key chosen in initQuery.
		this.keyColumns = new ColumnMeta[]{new ColumnMeta(this.primaryKey, 4, 7)};
		String operationName = context.getValue("operationName");
		// OAuth operations run before a workbook can be reached, so workbook resolution is skipped
		// for them.
		if (!isSkippedOperation(operationName)) {
			this.resolveWorkbook(this.context, this.request);
		}

	}

	private static boolean isSkippedOperation(String operationName) {
		String[] skippedOperations = ConnectionSetup.OAUTH_OPERATIONS;
		return StringUtil.contains(skippedOperations, operationName);
	}

	/**
	 * Returns true, setting only the primary key, when the query is missing or empty. Otherwise it
	 * rejects every statement type but SELECT, UPDATE, DELETE and INSERT, loads the column set,
	 * sets up the sheet and session unless the table is a listed resource, prepares the plan and
	 * returns false.
	 */
	protected boolean initQuery() throws ConnectorException2 {
		// With IncludePrimaryKey the key column is PrimaryKeyIdentifier, or "Id" when that is
		// empty; without it, the driver's default id column.
		String primaryKeyId = this.includePrimaryKey ? StringUtil.defaultIfEmpty(this.connection.getProperty("PrimaryKeyIdentifier"), "Id") : ExcelDefaults.DEFAULT_ID_COLUMN;
		if (this.query != null && !this.query.isEmpty()) {
			this.queryType = this.query.getQueryType();
			if (this.queryType != QueryType.SELECT && this.queryType != QueryType.UPDATE && this.queryType != QueryType.DELETE && this.queryType != QueryType.INSERT) {
				throw ErrorFactory.create("'{0}' statement is not supported.", this.queryType);
			} else {
				this.columnSet = PropertyUtil.getColumnSet(this.context, this.query.getStatement().getTable().getSchemaName(), this.query.getStatement().getTable().getCatalogName(), this.query.getStatement().getTableName());
				if (!getSupportedResources().containsKey(StringUtil.toLowerCase(this.query.getStatement().getTableName()))) {
					this.initSheet(primaryKeyId);

					// One session id per workbook, chosen from the table's service settings; with
					// sessions off, requests go without one.
					if (this.useSessions) {
						WorkbookSessionManager sessionManager = new WorkbookSessionManager(this.context, this.request);
						ServiceConfig serviceConfig = ServiceConfig.fromProperties(this.tableInfo);
						this.sessionId = sessionManager.getSessionId(serviceConfig);
					} else {
						this.sessionId = null;
					}
				}

				this.buildQuery();
				// rowValues is only filled on this non-plain path.
				this.rowValues = this.queryPlan.getParamTable();
				return false;
			}
		} else {
			this.primaryKey = primaryKeyId;
			return true;
		}
	}

	/**
	 * parseTableName runs first so the metadata lookup uses the name without its range suffix, and
	 * checkDefinedTable can see a range already parsed from it.
	 */
	private void initSheet(String primaryKeyId) throws ConnectorException2 {
		this.parseTableName(this.query.getStatement().getTableName());
		TableReference table = this.query.getStatement().getTable();
		boolean forceRefresh = true;
		boolean readOnly = false;
		this.tableInfo = PropertyUtil.getTableInfo(this.connection, table.getSchemaName(), table.getCatalogName(), this.tableName, forceRefresh, readOnly);
		this.checkDefinedTable(this.tableInfo);
		this.sheetId = this.tableInfo.getProperty("other:sheetid");
		this.workbookId = this.tableInfo.getProperty("other:workbookid");
		this.hasHeader = StringUtil.toBoolean(this.request.getValue("Header"), true);
		this.primaryKey = primaryKeyId;
		// A missing header index reads as 0.
		this.headerIndex = StringUtil.toInt(PropertyUtil.findColumn(primaryKeyId, this.columnSet).getProperty("other:headerindex"), 0);
		this.pageSize = StringUtil.toInt(this.connection.getProperty("PageSize"), 1000);
		// A PageSize of -1 falls back to the same 1000 rows as the default.
		if (this.pageSize == -1) {
			this.pageSize = 1000;
		}

	}

	/**
	 * The resource type is the parsed table name when set, so a name with a range suffix reaches
	 * the plan without it; prepare runs last because it reads the settings made before it.
	 */
	private void buildQuery() throws ConnectorException2 {
		this.queryPlan = new WorksheetFilterQuery(this.query.getStatement(), this.columnSet);
		this.queryPlan.setResourceType(StringUtil.defaultIfEmpty(this.tableName, this.query.getStatement().getTableName()));
		this.queryPlan.setTableInfo(this.tableInfo);
		// every column is read: the engine applies WHERE and ORDER BY to the rows
		this.queryPlan.setFilterable(true);
		this.queryPlan.setQueryType(this.queryType);
		// Operator support follows supportenhancedsql, which defaults to true.
		boolean enhancedSupport = this.connection.getBoolean("supportenhancedsql", true);
		this.queryPlan.setAllowOperators(enhancedSupport);
		this.queryPlan.prepare();
	}

	public static String buildDriveUrl(String driveId, ConnectionContext connection, TableInfo tableInfo) throws ConnectorException {
		String baseUrl = ConnectionSetup.baseUrl;
		String userName = connection.getProperty("user");
		String driveIdFromTable = null;
		if (tableInfo != null) {
			driveIdFromTable = tableInfo.getProperty("other:driveid");
		}

		String driveIdFromConnection = getDriveId(connection);
		String sharepointUrl = connection.getProperty("SharepointURL");
		String url;
		if (!StringUtil.isNullOrEmpty(userName)) {
			url = baseUrl + "users/" + userName + "/drive";
		} else if (!StringUtil.isNullOrEmpty(driveId)) {
			url = baseUrl + "drives/" + driveId;
		} else if (!StringUtil.isNullOrEmpty(driveIdFromTable)) {
			url = baseUrl + "drives/" + driveIdFromTable;
		} else if (!StringUtil.isNullOrEmpty(driveIdFromConnection)) {
			url = baseUrl + "drives/" + driveIdFromConnection;
		} else if (!StringUtil.isNullOrEmpty(sharepointUrl)) {
			UriInfo uri = parseSharePointUrl(sharepointUrl);
			String host = uri.getHost();
			String path = uri.getPath();
			path = StringUtil.normalizePath(StringUtil.trimChar(path, '/'));
			if (StringUtil.isNullOrEmpty(path)) {
				path = host;
			} else {
				path = host + ":/" + path + ":";
			}

			url = baseUrl + "sites/" + path + "/drive";
		} else if (AuthUtil.isAppOnly(connection)) {
			String clientId = connection.getProperty("oauthclientid");
			if (StringUtil.isNullOrEmpty(clientId)) {
				url = baseUrl + "drive";
			} else {
				url = baseUrl + connection.getProperty("OAuthClientId") + "/drive";
			}
		} else {
			url = baseUrl + "me/drive";
		}

		return url;
	}

	/**
	 * Passing null skips the explicit drive id, so the table's and the connection's drive ids
	 * decide.
	 */
	protected String buildItemUrl(String driveId) throws ConnectorException2 {
		return buildDriveUrl(driveId, this.connection, this.tableInfo);
	}

	public static String getSharepointUrl(ConnectionContext connection) {
		return connection.getProperty("SharepointURL");
	}

	public static String[] getConnectionOptions(ConnectionContext connection) {
		return connection.getNames().toArray(new String[0]);
	}

	/**
	 * Prefers the drive id resolved from a share link over the Drive value; a failed store read
	 * yields null instead of an error.
	 */
	public static String getDriveId(ConnectionContext connection) {
		try {
			PropertyStore externalPropertySet = connection.getPropertyStore();
			String driveId = (String)PropertyUtil.get(externalPropertySet, "Drive_By_Share_Url");
			if (StringUtil.isNullOrEmpty(driveId)) {
				driveId = (String)PropertyUtil.get(externalPropertySet, "Drive");
			}

			return driveId;
		} catch (ConnectorException2 e) {
			return null;
		}
	}

	/**
	 * Lookup order: the WorkbookID property, then an id resolved from a share link, then, only
	 * when fromWorkbookProp is true, an id taken from the Workbook property. Read failures and
	 * misses both give null.
	 */
	public static String getWorkbookId(ConnectionContext connection, boolean fromWorkbookProp) {
		try {
			String workbookId = connection.getProperty("WorkbookID");
			if (!StringUtil.isNullOrEmpty(workbookId)) {
				return workbookId;
			}

			PropertyStore externalPropertySet = connection.getPropertyStore();
			workbookId = (String)PropertyUtil.get(externalPropertySet, "WorkbookId_By_Share_Url");
			if (!StringUtil.isNullOrEmpty(workbookId)) {
				return workbookId;
			}

			if (!fromWorkbookProp) {
				return null;
			}

			workbookId = (String)PropertyUtil.get(externalPropertySet, "WorkbookId_By_Workbook_Prp");
			if (!StringUtil.isNullOrEmpty(workbookId)) {
				return workbookId;
			}
		} catch (ConnectorException2 e) {
		}

		return null;
	}

	// a worksheet that Graph does not find answers 404 with ItemNotFound
	public static boolean isNotFound(String errorData, String url, Properties2 properties) {
		// Both checks ignore case; requiring "/worksheets" in the URL keeps item-not-found errors
		// from other endpoints out. properties is not read.
		return StringUtil.contains(errorData, "ItemNotFound", true) && StringUtil.contains(url, "/worksheets", true);
	}

	/**
	 * Includes ids taken from the Workbook property, which resolveWorkbook uses to decide whether
	 * resolution is still needed.
	 */
	public static String getWorkbookIdStrict(ConnectionContext connection) {
		return getWorkbookId(connection, true);
	}

	/**
	 * Builds a key=value; string from every connection property plus every override key, with an
	 * override winning when its key matches ignoring case, then runs the SQL on a temporary
	 * connection opened from it. Example: property A=1 with override a=2 writes A=2.
	 * DriverConfigOnly is added to the caller's overrides map.
	 */
	public static Properties2[] runConfigQuery(ConnectionContext connection, HashMap<String, String> overrides, String sql) throws ConnectorException2 {
		ConnectionContext ctx = null;

		try {
			overrides.put("DriverConfigOnly", StringUtil.booleanToString(true));
			StringBuilder connectionString = new StringBuilder();
			List keys = connection.getNames();
			StringUtil.addAll(keys, StringUtil.keyList(overrides));
			for (String key : (List<String>)keys) {
				String value = connection.getProperty(key);
				String override = overrides.keySet().stream().filter(key::equalsIgnoreCase).map(overrides::get).findFirst().orElse(null);
				value = StringUtil.defaultIfEmpty(override, value);
				connectionString.append(key).append("=").append(value).append(";");
			}

			// a temporary connection built only from the driver configuration
			ctx = (ConnectionContext)ConfigRegistry.getInstance().openConnection("", connectionString.toString());
			return DriverOperations.execute(sql, ctx);
		} catch (Exception e) {
			throw SqlExceptionFactory.toSqlException(e);
		} finally {
			// The temporary connection is closed whether the query succeeds or throws.
			if (ctx != null && !ctx.isClosed()) {
				ctx.close();
			}

		}
	}

	/**
	 * Lists a SharePoint list's items with their drive items expanded, at most 900 per page.
	 */
	protected static String buildListItemsUrl(String siteId, String listId) {
		String baseUrl = ConnectionSetup.baseUrl;
		String url = baseUrl + "sites/" + siteId + "/lists/" + listId + "/items?expand=DriveItem&$top=900";
		return url;
	}

	/**
	 * True only when the login is app-only and a SharePoint URL is set.
	 */
	protected static boolean isSharePointDrive(ConnectionContext connection) {
		boolean appOnly = AuthUtil.isAppOnly(connection);
		boolean hasSharePointUrl = !StringUtil.isNullOrEmpty(connection.getProperty("SharepointURL"));
		return appOnly && hasSharePointUrl;
	}

	/**
	 * Trailing slashes are trimmed before parsing; parse failures are wrapped as non-logged
	 * errors, and only http or https, ignoring case, is accepted.
	 */
	public static UriInfo parseSharePointUrl(String sharepointUrlPrompt) throws ConnectorException {
		sharepointUrlPrompt = StringUtil.trimEnd(sharepointUrlPrompt, '/');

		UriInfo uri;
		try {
			uri = new UriInfo(sharepointUrlPrompt);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e, "Error parsing SharePoint URL: {0}", StringUtil.getMessage(e)).setLoggable(false);
		}

		String protocol = uri.getProtocol();
		String[] protocols = new String[]{"https", "http"};
		if (!StringUtil.contains(protocols, protocol, true)) {
			throw ErrorFactory.create("Error parsing SharePoint URL: invalid protocol prefix detected at beginning of SharePointURL property. Please specify 'http://' or 'https://'.");
		} else {
			return uri;
		}
	}

	/**
	 * Marks user-defined tables and copies their stored range into this.range. A range parsed from
	 * the table name together with a stored range is rejected; a defined table without a stored
	 * range keeps the range from its name.
	 */
	protected void checkDefinedTable(TableInfo tableInfo) throws ConnectorException2 {
		boolean isUserDefined = StringUtil.toBoolean(tableInfo.getProperty("other:isuserdefine"), false);
		if (isUserDefined) {
			this.definedTable = true;
			String range = tableInfo.getProperty("other:range");
			if (!StringUtil.isNullOrEmpty(range)) {
				if (this.range != null) {
					throw ErrorFactory.create("Range is not supported for defined tables with range. To use this range you should add another define table with proper range or add a new define table without range");
				}

				this.range = new CellRange(tableInfo.getProperty("other:range"));
			}
		}

	}

	/**
	 * usedNames maps each lower-cased name to the last suffix given to it. Example: after Name is
	 * recorded, name becomes name1 and the count goes to 1, name1 is recorded with 0, and a third
	 * NAME becomes NAME2.
	 */
	protected String makeUniqueName(String name, Hashtable usedNames, Boolean sanitize) {
		if (sanitize) {
			name = StringUtil.sanitizeName(name);
		}

		String lowerName = name.toLowerCase();
		if (usedNames.containsKey(lowerName)) {
			int uniqueCount = (Integer)usedNames.get(lowerName) + 1;
			name = name + uniqueCount;
			usedNames.put(lowerName, uniqueCount);
		}

		usedNames.put(name.toLowerCase(), 0);
		return name;
	}

	/**
	 * Reads the name from the request's TableName value rather than from the statement.
	 */
	protected void initTableName() throws ConnectorException2 {
		String tableName = this.request.getValue("TableName");
		this.parseTableName(tableName);
	}

	// splits a "Table#A1:B2" or "Sheet!A1:B2" name into the table name and its range
	protected void parseTableName(String tableName) {
		// Example: Sales#A1:D20 gives the table name Sales and the range A1:D20 and marks a
		// defined table; Sheet1!A1 has no colon, so the name stays whole with no range. "#" is
		// chosen over "!" when both appear, and the last occurrence splits.
		this.tableName = tableName;
		String separator;
		if (tableName.contains("#")) {
			separator = "#";
		} else {
			if (!tableName.contains("!")) {
				return;
			}

			separator = "!";
		}

		try {
			String rangeStr = this.tableName.substring(this.tableName.lastIndexOf(separator) + 1, this.tableName.length());
			if (!rangeStr.contains(":")) {
				return;
			}

			this.range = new CellRange(rangeStr);
			this.tableName = this.tableName.substring(0, this.tableName.lastIndexOf(separator));
			this.definedTable = true;
		} catch (Exception e) {
			this.range = null;
		}

	}

	/**
	 * Builds the write body {"values":[[...]]} for one row. When the block has a start row and at
	 * least one entry, targetRange is set to the address spanning that row's first to last entry
	 * columns; otherwise it keeps its earlier value.
	 */
	protected String buildRangeJson(int rowIndex) throws ConnectorException2 {
		CellBlock block = this.getRowRange(rowIndex);
		StringBuilder sb = new StringBuilder();
		StringBuilder jsonValue = this.buildRowJson(block);
		if (block.getStartIndex() >= 0 && block.getMinIndex() >= 0) {
			SortedMap addresses = new TreeMap();
			addresses.put(block.getStartIndex(), block);
			RangeBuilder rangeBuilder = new RangeBuilder(addresses);
			CellRange cellRange = rangeBuilder.getRange();
			String address = cellRange.getAddress();
			this.targetRange = StringUtil.isNullOrEmpty(address) ? "" : "range(address='" + address + "')";
		}

		sb.append("{");
		sb.append(StringUtil.quoteJson("values", true)).append(":");
		sb.append("[").append(jsonValue.toString()).append("]");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * The block's cells in entry order, comma-separated inside brackets; an empty block gives [].
	 */
	private StringBuilder buildRowJson(CellBlock block) throws ConnectorException2 {
		StringBuilder jsonRow = new StringBuilder();
		Vector<ColumnEntry> values = block.getEntries();

		for(int i = 0; i < values.size(); ++i) {
			jsonRow.append(jsonRow.length() > 0 ? "," : "");
			jsonRow.append(this.cellToJson(values.get(i)));
		}

		jsonRow.insert(0, "[").append("]");
		return jsonRow;
	}

	/**
	 * Both ends are included: from 2 to 4 gives [null,null,null], and from greater than to gives
	 * [].
	 */
	private StringBuilder buildNullRow(int from, int to) {
		StringBuilder jsonRow = new StringBuilder();

		for(int i = from; i <= to; ++i) {
			jsonRow.append(i == from ? "" : ",").append("null");
		}

		jsonRow.insert(0, "[").append("]");
		return jsonRow;
	}

	private String cellToJson(ColumnEntry entry) throws ConnectorException2 {
		return this.formatCellValue(entry.column.getSqlType(), entry.value);
	}

	/**
	 * A null value becomes JSON null and an empty string stays an empty JSON string. With
	 * USER_ENTERED each other value is sent quoted, leaving its interpretation to the service.
	 * With RAW, the listed type codes go out unquoted, 16 becomes true or false, and every other
	 * code is quoted.
	 */
	private String formatCellValue(int columnType, String value) throws ConnectorException2 {
		if (value == null) {
			return "null";
		} else if (value.equals("")) {
			return "\"\"";
		} else if (this.getValueInputOption().equals("USER_ENTERED")) {
			return StringUtil.quoteJson(value, true);
		} else {
			switch(columnType) {
			case -6:
			case -5:
			case 3:
			case 4:
			case 5:
			case 6:
			case 8:
				return value;
			case 0:
			case 1:
			case 2:
			case 7:
			case 9:
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			default:
				return StringUtil.quoteJson(value, true);
			case 16:
				return StringUtil.toBoolean(value, false) ? "true" : "false";
			}
		}
	}

	/**
	 * For SELECT and UPDATE the id comes from the primary-key entry in the plan's parameters. For
	 * INSERT it is the first primary-key assignment that converts to an integer. Other statement
	 * types, and cases with no match, return -1.
	 */
	protected Integer findRowId() throws ConnectorException2 {
		Integer rowId = -1;
		Enumeration ki;
		String readKey;
		if (this.queryType != QueryType.UPDATE && this.queryType != QueryType.SELECT) {
			if (this.query.getQueryType() == QueryType.INSERT) {
				for (ColumnAssignment entry : this.query.getAssignments().getItems()) {
					if (StringUtil.equalsIgnoreCase(entry.getColumnName(), this.primaryKey)) {
						try {
							rowId = entry.getValue().toInteger(-1);
							break;
						} catch (Exception e) {
						}
					}
				}
			}
		} else {
			ki = this.rowValues.keys();

			while(ki.hasMoreElements()) {
				readKey = (String)ki.nextElement();
				if (StringUtil.equalsIgnoreCase(readKey, this.primaryKey)) {
					String rId = ((ColumnValue)this.rowValues.get(readKey.toLowerCase())).getValue();
					rowId = StringUtil.toInt(rId);
					break;
				}
			}
		}

		return rowId;
	}

	protected CellBlock getRowRange(int rowIndex) throws ConnectorException2 {
		return this.buildRowBlock((RowCursor)null, (Table)null, rowIndex);
	}

	/**
	 * Turns the plan's pending update values into one ColumnEntry per non-key column, with a null
	 * value where the column has none. Each placed value is removed from the map, and the loop
	 * stops once it is empty, so columns after the last value get no entry.
	 */
	protected CellBlock buildRowBlock(RowCursor cursor, Table rowData, int defaultRowIndex) throws ConnectorException2 {
		Vector columnEntries = new Vector();
		Integer rowIndex;
		// With a cursor and row data that has the key column, the row number is read from that
		// row, or -1 if it does not convert.
		if (rowData != null && cursor != null && rowData.findColumn(this.primaryKey) > -1) {
			rowIndex = StringUtil.toInt(rowData.getString(rowData.findColumn(this.primaryKey)), -1);
		} else {
			rowIndex = defaultRowIndex;
		}

		boolean hasData = false;
		this.queryPlan.collectValues();
		Hashtable filterValues = this.queryPlan.getUpdateValues();

		Integer columnIndex;
		for (ColumnMeta col : this.columnSet.toArray()) {
			if (filterValues.size() == 0) {
				break;
			}

			String value = null;
			String columnName = col.getName().toUpperCase();
			int rsColumnIndex = this.findColumnIndex(cursor, columnName);

			if (!StringUtil.equalsIgnoreCase(columnName, this.primaryKey)) {
				// Column positions come from other:columnIndex when there is a header row, or from
				// the column name through toColumnNumber minus one without one.
				if (this.hasHeaderRow()) {
					columnIndex = StringUtil.toInt(col.getProperty("other:columnIndex"), 1);
				} else {
					columnIndex = CellRange.toColumnNumber(columnName) - 1;
				}

				if (filterValues.containsKey(StringUtil.toLowerCase(columnName))) {
					value = (String)filterValues.get(StringUtil.toLowerCase(columnName));
					// With a cursor row, the current row's value replaces the pending one for that
					// column.
					if (cursor != null && rowData != null && rsColumnIndex > -1) {
						value = rowData.getString(rsColumnIndex);
					}

					filterValues.remove(StringUtil.toLowerCase(columnName));
					hasData = true;
				}

				columnEntries.add(new ColumnEntry(columnIndex, value, col));
			}
		}

		// In the cursor case the entries are dropped when no value matched. Otherwise the row is
		// rowIndex when positive, else the row after the header: headerIndex 1 and rowIndex -1
		// give row 2.
		if (rowData != null && cursor != null) {
			return new CellBlock(rowIndex, hasData ? columnEntries : new Vector());
		} else {
			columnIndex = rowIndex.intValue() > 0 ? rowIndex : this.headerIndex + 1;
			CellBlock block = new CellBlock(columnIndex, columnEntries);
			return block;
		}
	}

	/**
	 * Case-insensitive match on the cursor's column names, first hit wins; -1 without a cursor or
	 * a match.
	 */
	private int findColumnIndex(RowCursor cursor, String columnName) {
		int index = -1;
		if (cursor == null) {
			return index;
		}

		for (int i = 0; i < cursor.columnNames.length; ++i) {
			if (StringUtil.equalsIgnoreCase(cursor.columnNames[i], columnName)) {
				index = i;
				break;
			}
		}

		return index;
	}

	/**
	 * Ids are sheet row numbers and must be above 0. With a range the id must reach the range
	 * start, or headerIndex when there is a header row, and for defined tables not pass the range
	 * end. Example: A3:D10 with a header at row 3 accepts 3 to 10 and rejects 2 and 11.
	 */
	protected void validateId(int rowId) throws ConnectorException2 {
		int min;
		int max;
		if (rowId <= 0) {
			throw ErrorFactory.create("[{0}] parameter must be an integer greater than 0", this.primaryKey);
		} else if (this.range != null) {
			min = this.range.getStartRow();
			max = this.range.getEndRow();
			if (this.hasHeaderRow()) {
				min = this.headerIndex;
			}

			if (rowId < min || this.definedTable && rowId > max) {
				throw ErrorFactory.create("ID out of range. ID must be an integer equal or greater than {0} and equal or lower than {1}", min, max);
			}
		} else if (this.hasHeaderRow()) {
			if (rowId < this.headerIndex) {
				// The message states the bound exclusively: headerIndex 1 reads "greater than 0".
				throw ErrorFactory.create("ID out of range. ID must be an integer greater than {0}", this.headerIndex - 1 + "");
			}
		}

	}

	/**
	 * Same as shouldIgnoreErrorWithList with no extra fragments.
	 */
	public static boolean shouldIgnoreError(String errorResponse, int errorCode, Properties2 properties) throws ConnectorException2 {
		String[] filter = null;
		return shouldIgnoreErrorWithList(errorResponse, errorCode, properties, filter);
	}

	public static boolean shouldIgnoreErrorWithList(String errorResponse, int errorCode, Properties2 properties, String[] filter) throws ConnectorException2 {
		String ignore = properties.getValue("IgnoreWorksheetsErrors");
		// Errors are ignored only when IgnoreWorksheetsErrors, defaulting to true, allows it and
		// the error counts as transient.
		return StringUtil.toBoolean(ignore, true) && isTransientError(errorResponse, errorCode, filter);
	}

	protected static boolean isTransientError(String errorResponse, int errorCode, String[] filter) {
		// Status 501 or 403, or any listed message fragment matched ignoring case, counts as
		// transient.
		boolean transientError = errorCode == 501 || errorCode == 403 || StringUtil.contains(errorResponse, "workbook cannot be opened", true) || StringUtil.contains(errorResponse, "gateway timeout", true) || StringUtil.contains(errorResponse, "MetroFileFormatMismatch", true) || StringUtil.contains(errorResponse, "service unavailable", true) || StringUtil.contains(errorResponse, "OpenWorkbookTooLarge", true) || StringUtil.contains(errorResponse, "FileCorruptTryRepair", true) || StringUtil.contains(errorResponse, "UnknownError", true) || StringUtil.contains(errorResponse, "[accessDenied] There has been an error authenticating the request", true);
		// Otherwise the first filter fragment found in the response counts too; with none found
		// the result is false.
		if (!transientError && filter != null && filter.length > 0) {
			for(int i = 0; i < filter.length; ++i) {
				transientError = StringUtil.contains(errorResponse, filter[i], true);
				if (transientError) {
					return transientError;
				}
			}
		}

		return transientError;
	}

	/**
	 * A file counts as a workbook only with a MIME type and a name ending in .xlsx or .xlsm,
	 * compared in lower case.
	 */
	boolean isNotWorkbookFile(Properties2 fileProps) throws ConnectorException2 {
		return fileProps.getValue("file_mimetype") == null
				|| !fileProps.getValue("name").toLowerCase().endsWith(".xlsx") && !fileProps.getValue("name").toLowerCase().endsWith(".xlsm");
	}

	/**
	 * Emits one JSON row for every row from the range start to the range end. Rows without a block
	 * are filled with nulls across the range's columns, so blocks at rows 2 and 4 give three rows
	 * with row 3 all null. Rows with a block carry only that block's entries.
	 */
	protected String buildBlockJson(RangeBuilder builder) throws ConnectorException2 {
		StringBuilder sb = new StringBuilder();
		SortedMap blocks = builder.getBlocks();

		for(int row = builder.getRange().getStartRow(); row <= builder.getRange().getEndRow(); ++row) {
			if (sb.length() > 0) {
				sb.append(",");
			}

			if (!blocks.containsKey(row)) {
				sb.append(this.buildNullRow(builder.getRange().getStartColumn(), builder.getRange().getEndColumn()));
			} else {
				sb.append(this.buildRowJson((CellBlock)blocks.get(row)));
			}
		}

		sb.insert(0, "[").append("]");
		return sb.toString();
	}

	/**
	 * Builds one result row per input: the key from the input item, the service message, and
	 * Success set to True only when the message is empty.
	 */
	protected Properties2 buildErrorResponse(Properties2 response) throws ConnectorException2 {
		Properties2 errorProps = this.context.createItem();
		errorProps.setCollection(true);
		errorProps.setValue(this.primaryKey, this.context.getInputItem().getValue(this.primaryKey));
		String errorMessage = response.getValue("message");
		errorProps.setValue("ErrorMessage", errorMessage);
		String success = StringUtil.isNullOrEmpty(errorMessage) ? "True" : "False";
		errorProps.setValue("Success", success);
		return errorProps;
	}

	/**
	 * True when each value stored under elementName is empty or listed in NullValues; a row with
	 * no values also counts as empty.
	 */
	protected boolean hasOnlyNullValues(Properties2 response) throws ConnectorException2 {
		int valuesCount = response.getValueCount(this.elementName);

		for(int index = 0; index < valuesCount; ++index) {
			String value = response.getIndexedValue(this.elementName, index);
			if (!StringUtil.isNullOrEmpty(value) && !this.isNullValue(value)) {
				return false;
			}
		}

		return true;
	}

	private boolean isNullValue(String value) {
		return this.nullValues != null && this.nullValues.length > 0 && StringUtil.contains(this.nullValues, value);
	}

	/**
	 * Points the read at the JSON array for the value kind, such as /json/text for FormattedValue,
	 * and stores each value under elementName.
	 */
	protected void setupRequest() throws ConnectorException2 {
		String valuesType = getValueKind(this.valueRenderOption);
		String name = "/json/" + valuesType;
		this.request.setValue("repeatelementxpath", name);
		this.request.setValue("elementpath", name);
		this.request.setValue("elementname", this.elementName);
		this.request.setValue("requesttype", "get");
	}

	/**
	 * An explicit rowId above 0 wins; otherwise the id is rIndex plus rowItemsCount, so rIndex 3
	 * with 10 earlier rows gives 13.
	 */
	protected void fillRow(Properties2 response, int rIndex, int rowId, int rowItemsCount) throws ConnectorException2 {
		List selectedColumns = this.getSelectedColumns();
		// The used range is fetched only when no range is known yet and is then kept for later
		// rows.
		this.range = this.range != null ? this.range : this.getUsedRange(this.context, this.request, this.buildItemUrl(null) + "/items/" + this.workbookId + "/workbook/worksheets/", this.sheetId);
		this.fillColumns(response, selectedColumns);
		int id = rowId > 0 ? rowId : rIndex + rowItemsCount;
		putValue(response, this.primaryKey, StringUtil.asString(id));
	}

	/**
	 * Copies each value of row into the context and pushes them once as a single output row.
	 */
	public static void pushRow(ConnectionProperties2 context, Properties2 row) throws ConnectorException2 {
		for (String name : row.getNames())
			context.setValue(name, row.getValue(name));
		context.push();
	}

	protected boolean isEmptyRow(RowValues row) throws ConnectorException2 {
		return this.hasOnlyNullValues(row.getItem());
	}

	protected void addRow(RowValues row, int rIndex, int rowId, int rowItemsCount) throws ConnectorException2 {
		this.fillRow(row.getItem(), rIndex, rowId, rowItemsCount);
	}

	private List<ColumnExclusions.Exclusion> getSelectedColumns() {
		return this.queryPlan.getColumnExclusions().getExclusions();
	}

	/**
	 * Values arrive as an indexed list starting at the first selected column, so a column's
	 * position is its index minus the first selected index. Example: columns at 3, 4 and 6 read
	 * positions 0, 1 and 3. An empty value, or one listed in NullValues, is replaced by the
	 * null-mode default.
	 */
	private void fillColumns(Properties2 response, List<ColumnExclusions.Exclusion> selectedColumns) throws ConnectorException2 {
		if (selectedColumns != null && selectedColumns.size() != 0) {
			int firstColumnIndex = selectedColumns.get(0).getColumnIndex();

			for (ColumnExclusions.Exclusion exclusion : selectedColumns) {
				ColumnMeta columnMeta = this.columnSet.getColumn(exclusion.getColumnName());
				int columnIndex = exclusion.getColumnIndex() - firstColumnIndex;
				String value = this.formatValue(columnMeta, response.getIndexedValue(this.elementName, columnIndex));
				if (!StringUtil.isNullOrEmpty(value) && !this.isNullValue(value)) {
					String convertedValue = this.convertValue(columnMeta, value);
					putValue(response, columnMeta.getName(), convertedValue);
				} else {
					String defaultValue = this.getDefaultValue(columnMeta);
					putValue(response, columnMeta.getName(), defaultValue);
				}
			}

		}
	}

	/**
	 * A plain item takes the value directly. A collection item keeps a name-to-index map and a
	 * parallel value vector; a new name gets the next index, equal to the map's size, and the
	 * vector is padded with nulls to reach it, so with 3 names a new one lands at index 3.
	 */
	public static void putValue(Properties2 response, String propName, String value) throws ConnectorException2 {
		if (!response.isCollection()) {
			response.setValue(propName, value);
			return;
		}

		HashMap names = response.getMap();
		Vector values = response.getValuesVector();
		int index = response.indexOf(propName);
		if (index == -1) {
			index = names.size();
			names.put(propName, index);
		}

		if (values.size() <= index) {
			values.setSize(index + 1);
		}

		values.setElementAt(value, index);
	}

	/**
	 * For the three listed type codes, unformatted reads are formatted by type code and other
	 * reads by the column's number format; all other values pass through.
	 */
	private String formatValue(ColumnMeta columnMeta, String rawValue) {
		String format = columnMeta.getProperty("other:columnformat");
		boolean unformattedValue = StringUtil.equalsIgnoreCase(this.valueRenderOption, "UnformattedValue");
		int columnType = columnMeta.getSqlType();
		String formatted;
		switch(columnType) {
		case 91:
		case 92:
		case 93:
			formatted = unformattedValue ? ExcelFormatter.formatByCode(rawValue, columnType) : ExcelFormatter.formatByNumberFormat(rawValue, format, false);
			break;
		default:
			formatted = rawValue;
		}

		return formatted;
	}

	/**
	 * Date values are converted from serial days and time values from day fractions; columns whose
	 * calculated type is Currency have their currency formatting stripped.
	 */
	private String convertValue(ColumnMeta columnMeta, String rawValue) throws ConnectorException2 {
		String value = rawValue;
		if (columnMeta.getSqlType() == 91) {
			value = this.excelDateToString(rawValue);
		} else if (columnMeta.getSqlType() == 92) {
			value = this.excelTimeToString(rawValue);
		} else if (!StringUtil.isNullOrEmpty(rawValue)) {
			String calculatedDataType = columnMeta.getProperty("other:calculateddatatype");
			if (StringUtil.equalsIgnoreCase(calculatedDataType, "Currency")) {
				value = StringUtil.stripCurrencyFormat(rawValue);
			}
		}

		return value;
	}

	/**
	 * ReadAsEmpty and ReadAsDefault give an empty string. ReadAsEmptyOrNull gives an empty string
	 * only for type codes 12 and 1 and null for others. Any other or unset mode gives null.
	 */
	private String getDefaultValue(ColumnMeta columnMeta) {
		Object value = null;
		if (!StringUtil.equalsIgnoreCase(this.nullValueMode, "ReadAsEmpty") && !StringUtil.equalsIgnoreCase(this.nullValueMode, "ReadAsDefault")) {
			if (StringUtil.equalsIgnoreCase(this.nullValueMode, "ReadAsEmptyOrNull")) {
				value = columnMeta.getSqlType() != 12 && columnMeta.getSqlType() != 1 ? null : "";
			}
		} else {
			value = "";
		}

		return (String)value;
	}

	// converts an Excel serial day number into a date
	private String excelDateToString(String value) throws ConnectorException2 {
		// Day 0 is 1899-12-30, so a serial of 2 gives 1900-01-01. A value that is not a whole
		// number, such as 45000.5 or an already formatted date, is returned unchanged.
		int days;
		try {
			days = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return value;
		}

		ExcelDate excelDate = ExcelDate.parse("1899-12-30");
		excelDate.addDays(days);
		return excelDate.toString();
	}

	// converts an Excel day fraction into H:mm:ss.SSS unless the value is already a time
	private String excelTimeToString(String value) {
		// A value that already parses as HH:mm or HH:mm:ss is returned as it is.
		try {
			try {
				ExcelDate.parseExact(value, "HH:mm");
			} catch (ConnectorException2 notHoursMinutes) {
				ExcelDate.parseExact(value, "HH:mm:ss");
			}
			return value;
		} catch (ConnectorException2 notATime) {
			try {
				// The day fraction is scaled to hours. Example: 0.75 gives 18 hours with no
				// remainder, producing 18:00:00.0. A value that does not parse as a number gives
				// null.
				double dVal = StringUtil.toDouble(value, -1.0D);
				if (dVal == -1.0D) {
					return null;
				}

				dVal *= 24.0D;
				double hourFraction = dVal % 1.0D;
				double minutes = hourFraction * 60.0D;
				double seconds = minutes % 1.0D * 60.0D;
				double miliSec = seconds % 1.0D * 1000.0D;
				String miliSecondS = String.format("%.0f", miliSec);
				// When the milliseconds round to a full second, the millisecond text is cleared
				// and seconds go up by one, leaving nothing after the dot.
				if (StringUtil.equalsIgnoreCase(miliSecondS, "1000")) {
					miliSecondS = "";
					++seconds;
				}

				String timeString = (int)dVal + ":" + (minutes < 10.0D ? "0" : "") + (int)minutes + ":" + (seconds < 10.0D ? "0" : "") + (int)seconds + "." + miliSecondS;
				return timeString;
			} catch (ConnectorException2 notANumber) {
				return null;
			}
		}
	}

	/**
	 * The cache key is tenant:scope, with tenant "common" when empty, so an empty tenant and scope
	 * X give common:X. Each entry holds [token, retrieved time, expires_in seconds]. A missing
	 * entry requests a token, an existing one is renewed only when expired, and the map is written
	 * back on each call.
	 */
	protected String getCachedToken(String tenantId, String scope, boolean useDriveCache) throws ConnectorException2 {
		tenantId = StringUtil.defaultIfEmpty(tenantId, "common");
		scope = StringUtil.defaultIfEmpty(scope, "");
		String externalId = tenantId + ":" + scope;
		PropertyStore propSet = useDriveCache ? PropertyUtil.getSharedStore(this.context) : PropertyUtil.getLocalStore(this.context);
		Hashtable externalIdToData = (Hashtable)PropertyUtil.get(propSet, "externalIdToData");
		if (externalIdToData == null) {
			externalIdToData = new Hashtable();
		}

		String[] data;
		if (!externalIdToData.containsKey(externalId)) {
			data = this.requestToken(tenantId, scope);
		} else {
			String[] oldData = (String[])externalIdToData.get(externalId);
			data = this.refreshTokenIfExpired(tenantId, oldData, scope);
		}

		externalIdToData.put(externalId, data);
		PropertyUtil.put(propSet, "externalIdToData", externalIdToData);
		return data[0];
	}

	/**
	 * Valid while retrieved time plus expires_in is not before now: retrieved at 10:00 with 3600
	 * stays valid through 11:00.
	 */
	private String[] refreshTokenIfExpired(String tenantId, String[] data, String scope) throws ConnectorException2 {
		String retrievedTime = data[1];
		String expiration = data[2];
		ExcelDate rt = ExcelDate.parse(retrievedTime);
		rt.addSeconds(Integer.parseInt(expiration));
		int compare = rt.compareTo(ExcelDate.now());
		boolean tokenValid = compare >= 0;
		if (!tokenValid) {
			data = this.requestToken(tenantId, scope);
		}

		return data;
	}

	/**
	 * Needs a client id, a secret or a JWT certificate, and for delegated logins a refresh token;
	 * otherwise it throws naming the properties required. App-only logins send client_credentials
	 * and others a refresh_token grant. A JWT certificate replaces the secret with a signed client
	 * assertion. The result has the shape refreshTokenIfExpired expects.
	 */
	private String[] requestToken(String tenantId, String scope) throws ConnectorException2 {
		OAuthConfig oauthSettings = PropertyUtil.newOAuthConfig(this.connection);
		String url = OAuthEndpoints.ENDPOINTS[1];
		// The tenant is filled into the token endpoint template.
		url = StringUtil.format(url, new String[]{tenantId});
		oauthSettings.setTokenUrl(url);
		String contentType = "application/x-www-form-urlencoded";
		oauthSettings.setContentType(contentType);
		String filter = "client_id,client_secret,refresh_token";
		oauthSettings.setRequestParameters(filter);
		boolean sendClientSecret = true;
		oauthSettings.setSendClientSecret(sendClientSecret);
		String properties = "access_token,refresh_token";
		oauthSettings.setResponseParameters(properties);
		boolean urlEncodeValues = true;
		oauthSettings.setUrlEncodeValues(urlEncodeValues);
		HttpForm form = new HttpForm(oauthSettings);
		Properties2 tokenProps = this.context.createItem();
		PropertyUtil.copyConnectionSettings(tokenProps, this.connection);
		boolean isCDataApp = StringUtil.toBoolean(tokenProps.getValue("IsCDataApp"), false);
		if (isCDataApp) {
			tokenProps.setValue("UseCDataCallback", "true");
		}
		String embeddedClientId = "OqTcitysdpMbXadshLVeVkCygzotnsaeHkFnpSU8IIjvCa5AaxqVKSWnPBzE2T+w";
		String embeddedClientSecret = "ALFn+6gQflKOx/4AnHf6Ytyji+sNBf77cB7rVF1IdlO=";
		String callbackUrl = "http://localhost:33333";
		OAuthDefaults.apply(this.connection, tokenProps, embeddedClientId, embeddedClientSecret, callbackUrl);
		String clientId = tokenProps.getValue("client_id");
		String clientSecret = tokenProps.getValue("client_secret");
		String oauthJWTCert = this.connection.getProperty("oauthjwtcert");
		String refreshToken = tokenProps.getValue("refresh_token");
		boolean appOnly = AuthUtil.isAppOnly(this.connection);
		if (!StringUtil.isNullOrEmpty(clientId) && (!StringUtil.isNullOrEmpty(clientSecret) || !StringUtil.isNullOrEmpty(oauthJWTCert)) && (appOnly || !StringUtil.isNullOrEmpty(refreshToken))) {
			form.addField("client_id", clientId);
			if (appOnly) {
				form.addField("grant_type", "client_credentials");
			} else {
				form.addField("prompt", "select_account");
				form.addField("grant_type", "refresh_token");
				form.addField("refresh_token", refreshToken);
			}

			if (StringUtil.isNullOrEmpty(oauthJWTCert)) {
				form.addField("client_secret", clientSecret);
			} else {
				form.addField("client_assertion_type", "urn:ietf:params:oauth:client-assertion-type:jwt-bearer");
				String jwt = this.buildJwtAssertion(clientId, tenantId);
				form.addField("client_assertion", jwt);
			}

			if (!StringUtil.isNullOrEmpty(scope)) {
				form.addField("scope", scope);
			}

			String response = "";

			// The form is released even when the send throws.
			try {
				HttpRequester requester = new HttpRequester();
				response = requester.send(form, "post");
			} finally {
				form.release();
			}

			JsonReader json = new JsonReader();
			json.setConfig("StringProcessingOptions=3");
			json.setInput(response);
			filter = "/json/access_token";
			json.setXPath(filter);
			String accessToken = json.readValue();
			String tokenRetrievedTime = String.valueOf(ExcelDate.now());
			filter = "/json/expires_in";
			json.setXPath(filter);
			String expires = json.readValue();
			// The retrieval time is taken now, after the response, and stored with the token and
			// its expiry.
			String[] result = new String[]{accessToken, tokenRetrievedTime, expires};
			return result;
		} else {
			String msg = "The connection properties [{0}] are required to perform this operation.";
			String requiredProperties = appOnly ? "OAuthClientId, OAuthClientSecret / OAuthJWTCert" : "OAuthClientId, OAuthClientSecret, OAuthRefreshToken";
			throw ErrorFactory.create(msg, requiredProperties);
		}
	}

	/**
	 * Compact JWT: base64url header and claims joined by a dot, signed, and the base64url
	 * signature appended as the third part.
	 */
	private String buildJwtAssertion(String clientId, String tenantId) throws ConnectorException2 {
		CertHelper.prepareCertificate(this.request);
		String storeTypeName = this.request.getValue("jwt_cert_store_type");
		int x5t_type = StringUtil.certStoreType(storeTypeName);
		String x5t_store = this.request.getValue("jwt_cert_store");
		String x5t_storePass = this.request.getValue("jwt_cert_store_password");
		String x5t_subj = this.request.getValue("jwt_cert_subject");
		String jwtHeaderBase = this.buildJwtHeader();
		String jwtHeader = StringUtil.base64UrlEncode(jwtHeaderBase);
		String jwtClaimsBase = this.buildJwtClaims(clientId, tenantId);
		String jwtClaims = StringUtil.base64UrlEncode(jwtClaimsBase);
		String stringToSign = jwtHeader + "." + jwtClaims;
		byte[] signatureBytes = signJwt(stringToSign, x5t_type, x5t_store, x5t_storePass, x5t_subj);
		String signature = StringUtil.base64UrlEncode(signatureBytes);
		String jwt = jwtHeader + "." + jwtClaims + "." + signature;
		return jwt;
	}

	/**
	 * RS256 with the certificate thumbprint as x5t, which the token endpoint uses to pick the key.
	 */
	private String buildJwtHeader() throws ConnectorException2 {
		String certThumbprint = AuthUtil.getCertThumbprint(this.connection);
		JsonBuilder jb = new JsonBuilder();
		jb.put("json/typ", "JWT", ClaimType.STRING);
		jb.put("json/alg", "RS256", ClaimType.STRING);
		jb.put("json/x5t", certThumbprint, ClaimType.STRING);
		String jwtHeader = jb.toString();
		return jwtHeader;
	}

	/**
	 * The assertion is valid for one hour, as exp is iat plus 3600. aud is the tenant's token
	 * endpoint, iss and sub are the client id, and jti is a fresh GUID, so each assertion is
	 * distinct.
	 */
	private String buildJwtClaims(String clientId, String tenantId) throws ConnectorException2 {
		JsonBuilder jb = new JsonBuilder();
		long time = ExcelDate.now().toEpochSeconds();
		long exp = time + 3600L;
		jb.put("json/aud", "https://login.microsoftonline.com/" + tenantId + "/oauth2/token", ClaimType.STRING);
		jb.put("json/iss", clientId, ClaimType.STRING);
		jb.put("json/iat", time + "", ClaimType.NUMBER);
		jb.put("json/exp", exp + "", ClaimType.NUMBER);
		jb.put("json/sub", clientId, ClaimType.STRING);
		jb.put("json/nbf", ExcelDate.now().toEpochSeconds() + "", ClaimType.NUMBER);
		jb.put("json/jti", StringUtil.newGuid(), ClaimType.STRING);
		String jwtClaims = jb.toString();
		return jwtClaims;
	}

	/**
	 * Without a store password the certificate is opened with an empty password and the internal
	 * security API option; otherwise the given password is used.
	 */
	private static byte[] signJwt(String inputString, int x5t_type, String x5t_store, String x5t_storePass, String x5t_subj) throws ConnectorException2 {
		JwtSigner signer = new JwtSigner();
		int signOption = 2;
		signer.setMode(signOption);
		if (StringUtil.isNullOrEmpty(x5t_storePass)) {
			String options = "UseInternalSecurityAPI=true";
			String password = "";
			signer.setCertificateWithConfig(x5t_type, x5t_store, password, x5t_subj, options);
		} else {
			signer.setCertificate(x5t_type, x5t_store, x5t_storePass, x5t_subj);
		}

		signer.setInput(inputString);
		signer.sign();
		return signer.getSignature();
	}

	/**
	 * An unknown schema raises a metadata error instead of returning null.
	 */
	protected static ConfigReader getSchema(ConnectionProperties2 context, String catalog, String schema) throws ConnectorException2 {
		ConfigReader schemaReader = PropertyUtil.getSchemaReader(context, catalog, schema);
		if (schemaReader == null) {
			throw SqlExceptionFactory.toSqlException(ErrorBuilder.create("The schema name '{0}' is invalid.", schema).setCode(ErrorCode.METADATA).build());
		} else {
			return schemaReader;
		}
	}

	/**
	 * Holds three strings in order; with no setters they are fixed at construction.
	 */
	public class Triplet {
		private String first;
		private String second;
		private String third;

		public Triplet(String first, String second, String third) {
			this.first = first;
			this.second = second;
			this.third = third;
		}

		public String getThird() {
			return this.third;
		}

		public String getFirst() {
			return this.first;
		}

		public String getSecond() {
			return this.second;
		}
	}

	/**
	 * One cell to write; CellBlock adds one to index when computing its column bounds, and a null
	 * value becomes JSON null.
	 */
	public class ColumnEntry {
		public Integer index;
		public String value;
		public ColumnMeta column;

		public ColumnEntry(Integer index, String value, ColumnMeta column) {
			this.index = index;
			this.value = value;
			this.column = column;
		}
	}

	/**
	 * A row's cells: startIndex is the sheet row, and min and max are the first and last entries'
	 * indexes plus one, or -1 when there are no entries. Only the end entries are read, so the
	 * bounds hold when entries are in column order.
	 */
	public class CellBlock {
		private Integer startIndex;
		private Vector<ColumnEntry> entries;
		private Integer minIndex = -1;
		private Integer maxIndex = -1;

		public CellBlock(Integer startIndex, Vector<ColumnEntry> entries) {
			this.startIndex = startIndex;
			this.entries = entries;
			this.updateBounds(entries);
		}

		public Integer getStartIndex() {
			return this.startIndex;
		}

		public Vector<ColumnEntry> getEntries() {
			return this.entries;
		}

		public Integer getMinIndex() {
			return this.minIndex;
		}

		public Integer getMaxIndex() {
			return this.maxIndex;
		}

		private void updateBounds(Vector<ColumnEntry> entries) {
			if (entries.size() > 0) {
				// Entries at indexes 0 and 3 give min 1 and max 4.
				this.minIndex = entries.get(0).index + 1;
				this.maxIndex = entries.get(entries.size() - 1).index + 1;
			}

		}
	}

	/**
	 * Derives a bounding range from blocks keyed by row: the first key is the start row, the last
	 * key the end row, and the columns span the smallest min and largest max. Rows 2 with columns
	 * 1 to 3 and 5 with columns 2 to 6 give rows 2 to 5 and columns 1 to 6.
	 */
	public class RangeBuilder {
		private CellRange range;
		private SortedMap<Integer, CellBlock> blocks;

		public RangeBuilder(SortedMap<Integer, CellBlock> blockSet) {
			this.blocks = blockSet;
			this.computeRange(blockSet);
		}

		public CellRange getRange() {
			return this.range;
		}

		/**
		 * Joins the start column name with startRow and the end column name with startRow plus
		 * extraRows, then normalizes the address.
		 */
		public String buildAddress(int startRow, int extraRows) {
			String start = this.range.getStartColumnName() + startRow;
			String end = start + ':' + this.range.getEndColumnName() + (startRow + extraRows);
			end = StringUtil.normalizeAddress(end);
			return end;
		}

		public SortedMap<Integer, CellBlock> getBlocks() {
			return this.blocks;
		}

		/**
		 * An empty map leaves a default CellRange with no rows or columns set.
		 */
		private void computeRange(SortedMap<Integer, CellBlock> blockSet) {
			Integer index = 0;
			Integer size = blockSet.size();
			this.range = new CellRange();

			for (Integer key : blockSet.keySet()) {
				CellBlock block = blockSet.get(key);
				if (index == 0) {
					this.range.setStartRow(key);
					this.range.setStartColumn(block.getMinIndex());
					this.range.setEndColumn(block.getMaxIndex());
				}

				if (index == size - 1) {
					this.range.setEndRow(key);
				}

				if (block.getMinIndex() < this.range.getStartColumn()) {
					this.range.setStartColumn(block.getMinIndex());
				}

				if (block.getMaxIndex() > this.range.getEndColumn()) {
					this.range.setEndColumn(block.getMaxIndex());
				}

				index = index + 1;
			}

		}
	}
}
