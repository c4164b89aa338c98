package EvdeVan;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

// The driver connection: its properties, the executor chain, the metadata cache and the temporary tables.
public class ConnectionContext implements ConnectionSource {
    public static final String CATALOG = "CData";
    public static final String STATIC_SCHEMA = "ExcelOnline";
    /**
     * Metadata cache key for the worksheet list of every drive.
     */
    static final String WORKSHEET_TABLES = "worksheet tables";
    /**
     * Prefix of a column cache key, followed by schema, "." and the lower-cased table name.
     */
    static final String COLUMNS_OF = "columns of ";
    private final String name;
    private final String connectionString;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();
    private final Hashtable<Setting, Object> settings = new Hashtable<Setting, Object>();
    private final Hashtable<String, QueryResult> metadataCache = new Hashtable<String, QueryResult>();
    private final Hashtable<Integer, String> rules = new Hashtable<Integer, String>();
    private final Workbook workbook = new Workbook();
    private final SessionInfo sessionInfo = new SessionInfo();
    private final ResultHandlerBase resultHandler = new ResultHandlerBase();
    private final long opened = System.currentTimeMillis();
    private final ConnectionInfo connectionInfo = new ConnectionInfo();
    private final PropertyStore propertyStore = new PropertyStore();
    private final CacheManager cache = new CacheManager();
    private final OAuthTokenHandler tokenHandler = new OAuthTokenHandler(this);
    private FunctionRegistry registry;
    private RequestExecutor executor;
    private boolean closed;

    public ConnectionContext(String name, String connectionString) throws ConnectorException2 {
        this.name = name;
        this.connectionString = connectionString;
        // Keys are lower-cased so getProperty ignores case. When two keys differ only in case,
        // which one wins is not defined.
        Hashtable<String, String> parsed = ConfigParser.parse(connectionString);
        for (Enumeration<String> e = parsed.keys(); e.hasMoreElements();) {
            String key = e.nextElement();
            properties.put(key.toLowerCase(), parsed.get(key));
        }
    }

    public QueryResult execute(String sql, Object[] parameters) throws ConnectorException2 {
        // Only this entry point checks for a closed connection.
        if (closed)
            throw new ConnectorException2("CONNECTION_CLOSED", "The connection is closed.");
        // The SQL is rewritten before it is parsed.
        QueryPlan plan = new SqlParser(null).parse(new SqlQueryBuilder(this).rewrite(sql));
        // Connector errors pass unchanged, and anything else is wrapped as a statement error.
        try {
            return createQuery(plan, parameters).execute(null);
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.STMT);
        }
    }

    // Procedures, batches and the statements that change nothing have queries of their own; the rest run as commands.
    public BaseQuery createQuery(QueryPlan plan, Object[] parameters) throws Exception {
        BaseQuery query;
        switch (plan.getQueryType()) {
            case BATCH:
                // Every statement of a batch gets the same parameter array.
                BaseQuery[] statements = new BaseQuery[plan.getPlans().size()];
                for (int i = 0; i < statements.length; i++)
                    statements[i] = createQuery(plan.getPlans().get(i), parameters);
                return new BatchStatement(this, statements);
            case EXEC:
            case CALL:
            case SP:
                query = new StoredProcedureQuery();
                // A null parameter array becomes empty. Procedures return here and skip the
                // generic open below.
                query.open(this, plan, ParamValues.ofCall(plan, parameters == null ? new Object[0] : parameters));
                return query;
            case COMMIT:
            case ROLLBACK:
            case OTHER:
                // COMMIT, ROLLBACK and OTHER share one query kind.
                query = new IgnoringQueryStatement();
                break;
            case RESET:
                query = new OAuthResetCommand();
                break;
            default:
                query = new BaseQuery();
        }
        query.open(this, plan, ParamValues.of(parameters));
        return query;
    }

    public QueryResult execute(QueryPlan plan, Object[] parameters, QueryOptions options) throws ConnectorException2 {
        try {
            QueryCommandBase command;
            // A SELECT on a view goes to ExcelOperationHandler. An INSERT into a temporary table
            // goes to SchemaQueryCommand. Other writes go to write and return without
            // command.open.
            if (plan.getSelect() != null)
                command = isView(plan.getStatement().getTableName()) ? new ExcelOperationHandler() : new SelectQuery();
            else if (plan.getInsert() != null && Workbook.isTemporary(plan.getStatement().getTableName()))
                command = new SchemaQueryCommand();
            else if (plan.getInsert() != null || plan.getUpdate() != null || plan.getDelete() != null)
                return write(plan, parameters);
            else
                throw new ConnectorException2("NOT_SUPPORTED", "The statement is not supported: " + plan.getName());
            command.open(this, plan, parameters, options);
            return command.execute();
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            // Non-connector errors are wrapped as SQL errors.
            throw ConnectorException.wrap(e, ErrorCode.SQL);
        }
    }

    // INSERT, UPDATE and DELETE run the table's script with POST, MERGE or DELETE; each item it pushes is a row written, with its key.
    private QueryResult write(QueryPlan plan, Object[] parameters) throws Exception {
        TableReference target = plan.getStatement().getTable();
        List<ParamRef> refs = new ArrayList<ParamRef>();
        // References are gathered from the set values first, then from the WHERE. Each bind below
        // is handed this same list.
        for (ColumnEntry column : plan.getStatement().getColumns())
            StatementUtil.collect(column.getValue(), refs);
        StatementUtil.collect(plan.getUpdate() != null ? plan.getUpdate().getWhere() : plan.getDelete() != null ? plan.getDelete().getWhere() : null, refs);
        for (ColumnEntry column : plan.getStatement().getColumns())
            column.setValue(StatementUtil.bind(column.getValue(), refs, parameters));
        if (plan.getUpdate() != null)
            plan.getUpdate().setWhere((Condition) StatementUtil.bind(plan.getUpdate().getWhere(), refs, parameters));
        if (plan.getDelete() != null)
            plan.getDelete().setWhere((Condition) StatementUtil.bind(plan.getDelete().getWhere(), refs, parameters));
        TableInfo info = getTableInfo(target.getSchemaName(), target.getCatalogName(), target.getTableName());
        XmlBuilder input = new XmlBuilder();
        input.setValue("Table", info.getName());
        // INSERT uses POST and UPDATE uses MERGE. Anything else uses DELETE.
        Vector<XmlBuilder> items = runScript(info.getProperty("script"), plan.getInsert() != null ? "POST" : plan.getUpdate() != null ? "MERGE" : "DELETE", input, plan);
        ColumnMetaSet columns = new ColumnMetaSet();
        List<Object[]> rows = new ArrayList<Object[]>();
        for (XmlBuilder item : items) {
            // Columns are the names seen so far, all VARCHAR of 2000. A name first met in a later
            // item widens only that row and those after it.
            for (Object name : item.getNames(null, false)) {
                if (columns.indexOf((String) name) < 0)
                    columns.add(new ColumnMeta((String) name, Types.VARCHAR, 2000));
            }
            // The row length is the column count at this point, so earlier rows keep their shorter
            // arrays.
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++)
                row[i] = item.getValue(columns.get(i).getName(), false);
            rows.add(row);
        }
        QueryResult result = new QueryResult(columns, rows);
        Object count = plan.getAttachment("updatecount");
        Table results = plan.getSourceQuery() == null ? null : workbook.getTable("LastResultInfo#TEMP");
        // The "updatecount" attachment wins and must be an Integer. Next comes the row count of
        // LastResultInfo#TEMP, used only when the plan has a source query and that table exists.
        // Otherwise the count is the items pushed.
        result.setUpdateCount(count != null ? (Integer) count : results != null ? results.getRowCount() : rows.size());
        return result;
    }

    public RequestExecutor getExecutor() {
        // Created on first use and reused after.
        if (executor == null)
            executor = new MetadataExecutor(this, new OAuthCredential(this));
        return executor;
    }

    public RequestExecutor getRawExecutor() {
        return getExecutor();
    }

    public FunctionRegistry getRegistry() {
        if (registry == null) {
            // Built once. The two functions are registered after init.
            registry = new FunctionRegistry();
            registry.init();
            MetadataDriver driver = new MetadataDriver();
            registry.register(driver.new DataTypeFunction());
            registry.register(driver.new GetScaleFunction());
        }
        return registry;
    }

    public Workbook getWorkbook() {
        return workbook;
    }

    public ConnectionSettings getOptions() {
        // A new settings object on every call.
        return new ConnectionSettings(connectionString, null);
    }

    public Hashtable<String, QueryResult> getMetadataCache() {
        return metadataCache;
    }

    public ResultHandlerBase getResultHandler() {
        return resultHandler;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public String getProperty(String name) {
        // A null name gives null, and the lookup ignores case.
        return name == null ? null : properties.get(name.toLowerCase());
    }

    public void setPropertyValue(String name, String value) throws Exception {
        // A null value removes the property.
        if (value == null)
            properties.remove(name.toLowerCase());
        else
            properties.put(name.toLowerCase(), value);
    }

    public List<String> getNames() {
        return new ArrayList<String>(properties.keySet());
    }

    public int getIntProperty(String name, int defaultValue) {
        try {
            // " 25 " gives 25. A missing or non-numeric value gives the default, because the null
            // case throws a RuntimeException too.
            return Integer.parseInt(getProperty(name).trim());
        } catch (RuntimeException e) {
            return defaultValue;
        }
    }

    public boolean isOffline() {
        // Only "true", in any case, counts. Anything else is false.
        return "true".equalsIgnoreCase(getProperty("Offline"));
    }

    public boolean isReadOnly() {
        return "true".equalsIgnoreCase(getProperty("ReadOnly"));
    }

    // the upsert mode that a table's script declares, such as BULK_UPSERT
    public String getUpsertMode(String table) {
        try {
            // A table that cannot be found gives null.
            return getTableInfo(null, null, table).getProperty("upsert");
        } catch (ConnectorException2 e) {
            return null;
        }
    }

    public Object getSetting(Setting setting) {
        return settings.get(setting);
    }

    public boolean hasSetting(Setting setting) {
        return settings.containsKey(setting);
    }

    public boolean getBoolean(String property, boolean defaultValue) {
        String value = getProperty(property);
        return value == null ? defaultValue : "true".equalsIgnoreCase(value.trim());
    }

    public boolean getCaseSensitive() {
        return "CaseSensitive".equalsIgnoreCase(getProperty("QueryEngineMode"));
    }

    public ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public boolean getBoolean(Setting setting, boolean defaultValue) {
        Object value = settings.get(setting);
        // Any value that is not a Boolean gives the default.
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public void setOption(ConnectionOption option) {
        settings.put(option.getSetting(), option.getValue());
    }

    public void addRule(int id, String rule) {
        rules.put(id, rule);
    }

    public String getUrl() {
        return "jdbc:excelonline:" + connectionString;
    }

    public String getDatabase() {
        return STATIC_SCHEMA;
    }

    public String getVersion() {
        return "1.0";
    }

    public int getTimeout() {
        return getIntProperty("Timeout", 60);
    }

    public TimeSource getTimeSource() {
        // Milliseconds since this connection was created.
        return () -> System.currentTimeMillis() - opened;
    }

    public ConnectionContext getParentContext() {
        return null;
    }

    public ConnectionConfig getConfig() throws Exception {
        return new ConnectionConfig(null);
    }

    public DriverInfo getDriverInfo() {
        return new DriverInfo(STATIC_SCHEMA, getVersion());
    }

    public Object getService(Class serviceType) {
        // Returns this only when it is an instance of the type asked for.
        return serviceType.isInstance(this) ? this : null;
    }

    public Logger getLog() {
        return null;
    }

    public LogSink getLogSink() {
        return null;
    }

    public LogSink getErrorSink() {
        return null;
    }

    public LogSink getWarningSink() {
        return null;
    }

    public void log(int level, LogTopic topic, String text, Object... args) {
    }

    public ConnectionHandle createConnection(boolean allowPool) throws Exception {
        // A new handle each call, carrying this connection.
        ConnectionHandle handle = new ConnectionHandle();
        handle.setObject("connection", this);
        return handle;
    }

    public String getName() {
        return name;
    }

    // values the operations keep for the life of the connection
    public PropertyStore getPropertyStore() {
        return propertyStore;
    }

    // the schemas that sys_schemas lists, each with the values of its row
    public List<ConfigReader> listSchemas(String catalog) throws Exception {
        List<ConfigReader> schemas = new ArrayList<ConfigReader>();
        for (XmlBuilder row : runScript("SYS_SCHEMAS.RSD", "GET", null, null)) {
            Hashtable<String, String> values = new Hashtable<String, String>();
            // Row values are keyed by lower-cased name. The schema name keeps its case.
            for (Object name : row.getNames(null, false))
                values.put(((String) name).toLowerCase(), row.getValue((String) name, false));
            schemas.add(new ConfigReader(catalog, row.getValue("BaseSchemaName", false), values));
        }
        return schemas;
    }

    public TokenHandler getTokenHandler() {
        return tokenHandler;
    }

    public CacheManager getCache() {
        return cache;
    }

    public boolean isClosed() {
        return closed;
    }

    // the workbook sessions of the connection end with it
    public void close() {
        try {
            // Sessions are cleared only when a session id item is cached. Any failure is ignored.
            if (getCache().get("SessionIdStoreItem") != null) {
                ProcedureCaller caller = new ProcedureCaller(createConnection(false));
                Properties2 request = caller.createItem();
                ConnectionSetup.configure(caller, request);
                new WorkbookSessionManager(caller, request).clearAllSessions();
            }
        } catch (Exception e) {
        }
        // The connection is marked closed even when clearing the sessions failed.
        closed = true;
    }

    // Tables

    public boolean isView(String table) throws ConnectorException2 {
        for (String[] view : SchemaCatalog.getDefault().getViews()) {
            if (StringUtil.equalsIgnoreCase(view[2], table))
                return true;
        }
        return false;
    }

    public TableInfo getTableInfo(String catalog, String schema, String table) throws ConnectorException2 {
        // The lookup order is temporary and system tables, views, scripts, worksheet tables, then
        // ranges. The first match wins.
        if (Workbook.isTemporary(table) || BasicExecutor.isSystemTable(table))
            return new TableInfo(CATALOG, STATIC_SCHEMA, table, "SYSTEM TABLE", true);
        for (String[] view : SchemaCatalog.getDefault().getViews()) {
            if (StringUtil.equalsIgnoreCase(view[2], table)) {
                TableInfo info = new TableInfo(CATALOG, STATIC_SCHEMA, view[2], "VIEW", false);
                info.setProperty("script", view[2].toUpperCase() + ".RSD");
                // From index 3 the entries are name and value pairs. With 6 entries, 3 and 4 pair
                // up and 5 is ignored.
                for (int i = 3; i + 1 < view.length; i += 2)
                    info.setProperty(view[i], view[i + 1]);
                return info;
            }
        }
        // The script key is the table name as given plus ".RSD". The stored script name is
        // upper-cased.
        if (table != null && SchemaCatalog.getDefault().hasSchema(table + ".RSD")) {
            TableInfo info = new TableInfo(CATALOG, STATIC_SCHEMA, table, "SYSTEM TABLE", false);
            info.setProperty("script", table.toUpperCase() + ".RSD");
            return info;
        }
        for (TableInfo info : worksheetTables()) {
            // A null schema matches any schema.
            if (StringUtil.equalsIgnoreCase(info.getName(), table) && (schema == null || StringUtil.equalsIgnoreCase(info.getSchemaName(), schema)))
                return info;
        }
        // a range of a worksheet table, such as [Sheet1#A1:C5]
        int separator = table == null ? -1 : Math.max(table.lastIndexOf('#'), table.lastIndexOf('!'));
        // The separator must not be first and a colon must follow it. "Sheet1#A1:C5" has # at 6
        // and : at 9, so "Sheet1" is resolved and returned under the full name.
        if (separator > 0 && table.indexOf(':', separator) > 0)
            return getTableInfo(catalog, schema, table.substring(0, separator)).withName(table);
        throw new ConnectorException2("TABLE_NOT_FOUND", "Could not find the table [" + table + "].");
    }

    public TableDef[] getTables(String catalog, String schema, String table) throws Exception {
        ArrayList<TableDef> tables = new ArrayList<TableDef>();
        for (TableInfo info : worksheetTables()) {
            // A null schema or table matches everything.
            if ((schema == null || StringUtil.equalsIgnoreCase(schema, info.getSchemaName())) && (table == null || StringUtil.equalsIgnoreCase(table, info.getName())))
                tables.add(new TableDef(info.getCatalogName(), info.getSchemaName(), info.getName(), info.getType(), null));
        }
        return tables.toArray(new TableDef[0]);
    }

    public String getCatalogName() {
        return CATALOG;
    }

    public String getDefaultSchema() throws ConnectorException2 {
        List<String> schemas = driveSchemas();
        // The first drive schema, or STATIC_SCHEMA when there is none.
        return schemas.isEmpty() ? STATIC_SCHEMA : schemas.get(0);
    }

    private List<String> driveSchemas() throws ConnectorException2 {
        List<String> schemas = new ArrayList<String>();
        for (XmlBuilder row : runMetadataScript("SYS_SCHEMAS.RSD", null)) {
            // The static schema is not a drive schema.
            if (!STATIC_SCHEMA.equalsIgnoreCase(row.getValue("BaseSchemaName", false)))
                schemas.add(row.getValue("BaseSchemaName", false));
        }
        return schemas;
    }

    // The worksheets of every drive as SYS_TABLES.RSD lists them, kept in the metadata cache until it is cleared.
    private List<TableInfo> worksheetTables() throws ConnectorException2 {
        // All drives share one entry. Each row holds one TableInfo, and the column set is empty.
        QueryResult cached = metadataCache.get(WORKSHEET_TABLES);
        if (cached == null) {
            List<Object[]> rows = new ArrayList<Object[]>();
            for (String schema : driveSchemas()) {
                XmlBuilder input = new XmlBuilder();
                input.setValue("SchemaName", schema);
                for (XmlBuilder item : runMetadataScript("SYS_TABLES.RSD", input)) {
                    TableInfo info = new TableInfo(CATALOG, schema, item.getValue("TableName", false), "TABLE", false);
                    info.setProperty("script", "SYS_DATA.RSD");
                    // Only "other:*" values become table properties.
                    for (Object key : item.getNames("other:*", false))
                        info.setProperty((String) key, item.getValue((String) key, false));
                    rows.add(new Object[] { info });
                }
            }
            cached = new QueryResult(new ColumnMetaSet(), rows);
            metadataCache.put(WORKSHEET_TABLES, cached);
        }
        List<TableInfo> tables = new ArrayList<TableInfo>();
        for (Object[] row : cached.getRows())
            tables.add((TableInfo) row[0]);
        return tables;
    }

    // The columns SYS_TABLECOLUMNS.RSD reads from the worksheet, kept in the metadata cache until it is cleared.
    private ColumnMeta[] worksheetColumns(TableInfo info, String table) throws ConnectorException2 {
        // For schema "Docs" and table "Sheet1" the key is "columns of Docs.sheet1".
        String key = COLUMNS_OF + info.getSchemaName() + "." + table.toLowerCase();
        QueryResult cached = metadataCache.get(key);
        if (cached == null) {
            XmlBuilder input = new XmlBuilder();
            input.setValue("SchemaName", info.getSchemaName());
            input.setValue("TableName", table);
            ColumnMetaSet columns = new ColumnMetaSet();
            for (XmlBuilder item : runMetadataScript("SYS_TABLECOLUMNS.RSD", input)) {
                int type = sqlTypeOf(item.getValue("DataTypeName", false));
                // Only VARCHAR gets a size, 2000. Other types get 0.
                int size = type == Types.VARCHAR ? 2000 : 0;
                // The ordinal is the 1-based position in the set.
                ColumnMeta column = new ColumnMeta(columns.size() + 1, info.getCatalogName(), info.getSchemaName(), table, item.getValue("ColumnName", false), type, size, size, 0, 0,
                        "true".equalsIgnoreCase(item.getValue("IsKey", false)), false, "true".equalsIgnoreCase(item.getValue("IsHidden", false)), true,
                        "true".equalsIgnoreCase(item.getValue("IsReadOnly", false)), false, false, item.getValue("Description", false), null, null);
                for (Object name : item.getNames("other:*", false))
                    column.setProperty((String) name, item.getValue((String) name, false));
                columns.add(column);
            }
            // The entry holds columns only, with no rows.
            cached = new QueryResult(columns, new ArrayList<Object[]>());
            metadataCache.put(key, cached);
        }
        return cached.getColumns().toArray();
    }

    private Vector<XmlBuilder> runMetadataScript(String scriptName, XmlBuilder input) throws ConnectorException2 {
        try {
            return runScript(scriptName, "GET", input, null);
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.METADATA);
        }
    }

    public TableDef[] getViews(String catalog, String schema, String view) throws Exception {
        ArrayList<TableDef> views = new ArrayList<TableDef>();
        for (String[] item : SchemaCatalog.getDefault().getViews()) {
            if (view == null || StringUtil.equalsIgnoreCase(view, item[2]))
                views.add(new TableDef(CATALOG, STATIC_SCHEMA, item[2], "VIEW", item[4]));
        }
        return views.toArray(new TableDef[0]);
    }

    public ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception {
        TableInfo info = getTableInfo(catalog, schema, table);
        // Worksheet tables read columns from the sheet. Other tables take them from their script's
        // info.
        if ("SYS_DATA.RSD".equals(info.getProperty("script")))
            return worksheetColumns(info, table);
        return columnsOf(getScriptInfo(info.getProperty("script")), info).toArray();
    }

    public ColumnMeta[] getColumns(String schema, String catalog, String table, ReadOptions options) throws Exception {
        // The argument order here is schema then catalog, and options are not used.
        return getExecutor().getColumns(schema, catalog, table, null);
    }

    public Hashtable<String, ColumnMetaSet> getTablesFor(BaseStatement statement) throws Exception {
        Hashtable<String, ColumnMetaSet> tables = new Hashtable<String, ColumnMetaSet>();
        for (TableReference table : StatementUtil.getTables(statement)) {
            // Nameless tables are skipped. A table named twice keeps the last set.
            if (table.getTableName() != null)
                tables.put(table.getTableName().toLowerCase(), new ColumnMetaSet(getExecutor().getColumns(table.getSchemaName(), table.getCatalogName(), table.getTableName(), null)));
        }
        return tables;
    }

    // Scripts

    public RsbScriptParser parseScript(String scriptName) throws ConnectorException2 {
        String text = SchemaCatalog.getDefault().getSchema(scriptName);
        if (text == null)
            throw new ConnectorException2("SCRIPT_NOT_FOUND", "The script " + scriptName + " does not exist.");
        RsbScriptParser parser = new RsbScriptParser(scriptName, null);
        parser.parseScript(null, scriptName, text, null, null);
        return parser;
    }

    public InfoDirective getScriptInfo(String scriptName) throws ConnectorException2 {
        InfoDirective info = InfoDirective.of(parseScript(scriptName));
        if (info == null)
            throw new ConnectorException2("SCRIPT_NOT_FOUND", "The script " + scriptName + " has no rsb:info.");
        return info;
    }

    // An operation may hand on pages (rows@next): the script runs again for each, with the same state store.
    public Vector<XmlBuilder> runScript(String scriptName, String method, XmlBuilder input, QueryPlan plan) throws Exception {
        RsbScriptParser parser = parseScript(scriptName);
        Vector<XmlBuilder> items = new Vector<XmlBuilder>();
        // PageSize -1 turns paging off.
        PagingPageProvider pages = getIntProperty("PageSize", 0) == -1 ? new NonPagingPageProvider() : new PagingPageProvider();
        // One state store spans every page and every retry.
        PropertyStore state = new PropertyStore();
        int retries = 0;
        for (String next = null;; ) {
            // A new handle each pass, so each page starts from the input plus rows@next.
            ConnectionHandle handle = createConnection(false);
            handle.method = method;
            handle.setObject("query", plan);
            handle.setObject("pageprovider", pages);
            handle.setObject("statestore", state);
            if (input != null)
                handle.getInput().copyFrom(input, false);
            if (next != null)
                handle.getInput().setValue("rows@next", next);
            handle.pushWriter((c, item) -> items.add(XmlBuilder.copy(item, true)));
            try {
                parser.execute(handle);
            } catch (ConnectorException e) {
                // 262146: a smaller page was kept or a lost session dropped, and the page is to be read again
                if (e.number != 262146 || ++retries > 3)
                    throw e;
                // next is left as it was, so the same page is read again. Retries count across all
                // pages, and a fourth such failure is thrown.
                continue;
            }
            // The loop ends when the provider hands on no further page.
            if ((next = pages.nextPage()) == null)
                return items;
        }
    }

    public static ColumnMetaSet columnsOf(InfoDirective info, TableInfo table) throws ConnectorException2 {
        ColumnMetaSet columns = new ColumnMetaSet();
        for (XmlBuilder attr : info.getColumns()) {
            String name = attr.getValue("name", false);
            // A trailing # is dropped, so "Id#" becomes "Id".
            if (name.endsWith("#"))
                name = name.substring(0, name.length() - 1);
            int type = sqlTypeOf(attr.getValue("xs:type", false));
            // Without a column size, VARCHAR falls back to 2000 and other types to 0.
            int size = StringUtil.toInt(attr.getValue("columnsize", false), type == Types.VARCHAR ? 2000 : 0);
            // "desc" is preferred over "description".
            String description = attr.getValue("desc", false) != null ? attr.getValue("desc", false) : attr.getValue("description", false);
            ColumnMeta column = new ColumnMeta(columns.size() + 1, table.getCatalogName(), table.getSchemaName(), table.getName(), name, type, size, size, 0, 0,
                    "true".equalsIgnoreCase(attr.getValue("key", false)), false, "true".equalsIgnoreCase(attr.getValue("other:ishidden", false)), true,
                    "true".equalsIgnoreCase(attr.getValue("readonly", false)), false, false, description, attr.getValue("default", false), null);
            for (Object key : attr.getNames("other:*", false))
                column.setProperty((String) key, attr.getValue((String) key, false));
            if (attr.getValue("references", false) != null)
                column.setProperty("references", attr.getValue("references", false));
            columns.add(column);
        }
        return columns;
    }

    public static int sqlTypeOf(String xsType) {
        // A null type reads as string. Names ignore case, and unknown ones become VARCHAR.
        String type = xsType == null ? "string" : xsType.toLowerCase();
        switch (type) {
            case "int":
            case "integer":
                return Types.INTEGER;
            case "long":
                return Types.BIGINT;
            case "double":
            case "float":
                return Types.DOUBLE;
            case "decimal":
                return Types.DECIMAL;
            case "boolean":
            case "bool":
                return Types.BOOLEAN;
            case "datetime":
                return Types.TIMESTAMP;
            case "date":
                return Types.DATE;
            case "time":
                return Types.TIME;
            default:
                return Types.VARCHAR;
        }
    }

    public static Object toValue(String value, int sqlType) {
        // Null stays null for every type.
        if (value == null)
            return null;
        try {
            switch (sqlType) {
                case Types.INTEGER:
                    return Integer.valueOf(value.trim());
                case Types.BIGINT:
                    return Long.valueOf(value.trim());
                case Types.DOUBLE:
                    return Double.valueOf(value.trim());
                case Types.DECIMAL:
                    return new BigDecimal(value.trim());
                case Types.BOOLEAN:
                    // Never fails. Anything but "true", in any case, gives false.
                    return Boolean.valueOf(value.trim());
                case Types.TIMESTAMP:
                    // Needs an offset such as Z. Without one the parse fails and the text is
                    // returned.
                    return java.sql.Timestamp.from(java.time.OffsetDateTime.parse(value.trim()).toInstant());
                case Types.DATE:
                    // Needs the yyyy-mm-dd form.
                    return java.sql.Date.valueOf(value.trim());
                default:
                    return value;
            }
        } catch (RuntimeException e) {
            // On any parse failure the original, untrimmed text is returned. TIME is never
            // converted.
            return value;
        }
    }
}
