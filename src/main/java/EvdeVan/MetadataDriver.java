/*
 * Serves metadata queries for a driver by running them against a wrapped connection.
 * executeQuery() checks connection properties, selects tables and loads metadata, then builds a
 * RowSource over the ConnectionWrapper. fetchRows() later builds another RowSource with the fetch
 * size and reads through the current metadata executor. cacheEnabled chooses between a caching
 * executor and a plain one, each created once, and loadMetadata() turns caching off for
 * single-table select-all queries. The wrapper forwards most calls to the real connection, but it
 * registers two SQL functions, pins QueryPassthrough to false and SourceResolvesFunctions to
 * "Disable", and hands out whichever executor createMetaData() made last.
 */
package EvdeVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class MetadataDriver extends BaseDriver
{

	/**
	 * Starts from the constructor argument (true by default). loadMetadata() switches it off for
	 * good on a plain table query, which changes the executor getMetaDataSource() returns.
	 */
	private boolean cacheEnabled;


	/**
	 * Created lazily by getWrapper() and shared by every RowSource and executor this driver
	 * builds.
	 */
	private ConnectionWrapper wrapper;

	/**
	 * Rule names that addRules() attaches to query plans; the wrapper's getRules() returns the
	 * default set instead.
	 */
	public static final String[] rewriteRules= new String[]
	{
			"ImplicitNaturalJoin", "TableExprWithQuery", "ConstantColumn", "Distinct", "SemiAntiJoinEXISTS", "CriteriaWithNot", "DistinctFrom", 
			"Criteria", "MinimizeCriteria", "ResolveTableAlias", "FixUniqueAlias", "CriteriaInJoin", "OperationExpression",
			"AppendNestedQueryTableName", "FormulaAlias", "NestedJoin", "PredictTrue", "EquiInnerJoin",
			"StrExprOrderBy", "RemoveDistinctIfColumnUnique", "ConcatFlatten", "ReplaceAliasInGroupBy", "ReplaceAliasInOrderBy",
			"ReplaceAliasInHaving", "EmptyGroupBy", "WrapSubExpr", "DummyTable"
	};

	public MetadataDriver(boolean cache)
	{
		this.cacheEnabled= cache; 
	}

	public MetadataDriver()
	{
		this(true); 
	}

	@Override
	public QueryHandle executeQuery() throws Exception
	{
		// The flag is cleared in finally, so it is reset even when a step throws. The returned
		// handle is always null; rows are read through rowSource and fetchRows().
		executing= true; 
		try
		{
			checkConnectionProperties();
			initTableSelection();
			loadMetadata();
			rowSource = new RowSource(getWrapper(), 
					new RequestContext(context, 1));
			return null; 
		} finally
		{
			executing= false; 
		}
	}

	@Override
	public boolean isRemote()
	{
		return false; 
	}

	@Override
	public void addRules(QueryPlan queryPlan) throws Exception
	{
		RuleSet rules = RuleSet.of(rewriteRules); 
		QueryPlan.attach(queryPlan, RULE_KEY, rules); 
	}

	@Override
	public void loadMetadata() throws Exception
	{
		if (cacheEnabled)
		{
			selection= buildSelection(); 
			// Both branches install a meta source. A plain table query then disables caching,
			// while any other query initialises the cache and attaches the context.
			if (isPlainTableQuery(context.getSelect()))
			{
				setMetaSource(MetaSourceFactory.create(context, this));
				cacheEnabled= false;
			}
			else
			{
				setMetaSource(MetaSourceFactory.create(context, this));
				initCache();
				attachContext(context); 
			}
		}
		else
		{
			
			// When the source supports only one of catalogs and schemas, the column name for the
			// other level is passed to a ColumnFilter; if both or neither are supported, no filter
			// is applied.
			if (connection.getBoolean(Setting.SupportsOnlyCatalogOrSchema, false) == true)
			{
				boolean supportsCatalogs = connection.getBoolean(Setting.SupportsMultipleCatalogs, false);
				boolean supportsSchemas  = connection.getBoolean(Setting.SupportsMultipleSchemas, false);

				String[] filter = null;
				if (supportsCatalogs == true && supportsSchemas == false) {
					filter = new String[] { "SchemaName" };
				} else if (supportsCatalogs == false && supportsSchemas == true) {
					filter = new String[] { "CatalogName" };
				} 
				if (filter != null && filter.length > 0) {
					new ColumnFilter(filter).apply(context);
				}
			}
			super.loadMetadata(); 
		}
	}

	@Override
	public void checkConnectionProperties() throws Exception
	{
		
		super.checkConnectionProperties();
		
		// Each table reference in the statement is checked, ignoring case, against both spellings
		// of the connection-properties table; in strict mode a match adds rule 256.
		ColumnList<TableReference> tables = SqlParser.parseTables(context.getStatement()); 
		boolean hasSysConnProps = false; 
		for (TableReference table : tables)
			hasSysConnProps = hasSysConnProps || SettingsUtil.equalsIgnoreCase("sys_connection_properties", table.getTableName()) || SettingsUtil.equalsIgnoreCase("sys_connection_props", table.getTableName());
		if (strictMode  &&  hasSysConnProps)
			connection.addRule(256, "SELECT SYS_CONNECTIONPROPS"); 
	}

	@Override
	public int getSystemTableType()
	{
		 
		// Only Projection statements are classified here. The table name, matched ignoring case,
		// picks the type: "SYS_OPTIONS" yields 4, and any unlisted name yields 6.
		if (context.getStatement() instanceof Projection)
		{	
			int type = 6; 
			if (SettingsUtil.equalsIgnoreCase("sys_sqlinfo", context.getStatement().getTableName())
					||	SettingsUtil.equalsIgnoreCase("sys_information", context.getStatement().getTableName())
					||	SettingsUtil.equalsIgnoreCase("sys_connection_hierarchy", context.getStatement().getTableName()))
			{	
				type = 0; 
			} else if (SettingsUtil.equalsIgnoreCase("sys_connection_properties", context.getStatement().getTableName())
					||	SettingsUtil.equalsIgnoreCase("sys_connection_props", context.getStatement().getTableName()))
			{ 
				type = 1; 
			} else if (SettingsUtil.equalsIgnoreCase("sys_options", context.getStatement().getTableName()))
			{ 
				type = 4; 
			}
			return type; 
		}
		return super.getSystemTableType();
	}

	@Override
	protected Hashtable<String, ColumnMetaSet> getTablesByName(String catalog, String schema,
			String tableName, ArrayList<UnionQuery> queries) throws Exception
	{
		
		// The queries argument is not used. Columns are fetched even when the table name is empty,
		// but the returned map is then empty; otherwise it holds one entry keyed by the
		// lower-cased name, so "Orders" is stored as "orders".
		ColumnMeta columns[] = getMetaDataSource().getColumns(	catalog, 
																	schema, 
																	tableName, 
																	(String) null); 
		Hashtable<String, ColumnMetaSet> tables = new Hashtable<String, ColumnMetaSet>(); 
		if (!SettingsUtil.isNullOrEmpty(tableName)) 
			tables.put(tableName.toLowerCase(), new ColumnMetaSet(columns)); 
		return tables; 
	}

	@Override
	public QueryResult fetchRows() throws Exception
	{
		
		// Replaces the RowSource built by executeQuery() with one that carries the fetch size,
		// then reads rows for the stored catalog and table names.
		RequestContext fetchContext= new RequestContext(context, fetchSize, null, null); 
		this.rowSource = new RowSource(getWrapper(), fetchContext); 
		return getMetaDataSource().fetch(this.rowSource, catalogName, tableName); 
	}

	/**
	 * Hold one executor per caching mode; each is created on first use and kept, so toggling
	 * cacheEnabled switches between them without rebuilding.
	 */
	private RequestExecutor plainMetadata; 
	private RequestExecutor cachedMetadata; 
	private RequestExecutor getMetaDataSource()
	{
		if (cacheEnabled)
			{
				if (cachedMetadata == null) cachedMetadata= createMetaData(true);
				return cachedMetadata; 
			}
			if (plainMetadata == null) plainMetadata= createMetaData(false); 
			return plainMetadata; 
	}

	private RequestExecutor createMetaData(boolean useCaching)
	{
		// The caching executor wraps a plain one over the same connection. Errors from its init()
		// are ignored, so it is returned even when initialisation failed. Each call makes the new
		// executor the wrapper's override, so the wrapper serves the one created last.
		ConnectionWrapper wrapper = getWrapper(); 
		RequestExecutor metadata = useCaching ? new CachingExecutor(wrapper, 
				new BasicExecutor(connection)) : new BasicExecutor(connection); 
		if (useCaching)
		{ 
			try
			{
				metadata.init(); 
			} catch (Exception e) {} 
		}
		wrapper.setMetadataOverride(metadata); 
		return metadata; 
	}

	private ConnectionWrapper getWrapper()
	{
		if (wrapper == null) wrapper= new ConnectionWrapper(connection); 
		return wrapper; 
	}

	static private boolean isPlainTableQuery(SelectStatement sel)
	{
		// True only for a single select-all column over a table that is its own root, with no
		// HAVING, no DISTINCT, no non-empty GROUP BY or ORDER BY, and no LIMIT.
		if (sel.getHaving() == null && 
				!sel.isDistinct() && (sel.getGroupBy() == null || sel.getGroupBy().size() == 0) && 
				(sel.getOrderBy() == null || sel.getOrderBy().size() == 0)  && sel.getTable() != null 
				&& sel.getTable().getRoot() == sel.getTable()  && sel.getLimit() == null 
				&&  sel.getColumns().size() == 1   && sel.getColumns().get(0) instanceof AllColumnsSelector)
			return true; 
		return false; 
	}

	public class GetScaleFunction extends SqlFunction
	{
		public GetScaleFunction()
		{
			super("_EF_GET_SCALE_", Types.INTEGER, 1, 1);
		}
		
		@Override
		public Object evaluate(EvalContext ec, Object args[]) throws Exception
		{
			// A null argument gives 0; any other value is converted to an int with 0 as the
			// fallback.
			checkArgs(args);
			if (isNull(args[0])) return 0; 
			return Numbers.toObject(converter.toInt(args[0], 0));
		}
	}
	
	/**
	 * Forwards ConnectionApi calls to the wrapped connection context, except where it substitutes
	 * its own function registry, executor override, settings or fixed values.
	 */
	class ConnectionWrapper implements ConnectionApi
	{

		private ConnectionContext connection;
		private FunctionRegistry  registry;
		private RequestExecutor  metadataOverride;
		private SettingsOverride statementOverride;
		/**
		 * The fixed value getQueryId() returns for every query.
		 */
		private String            queryId = "Q-Id";  

		public ConnectionWrapper(ConnectionContext conn)
		{
			this.connection = conn; 
			this.registry   = new FunctionRegistry(this, connection.getRegistry()); 
			registry.init(); 
			// Registration errors are ignored, so the wrapper can still be built if either
			// function fails to register.
			try
			{
				registry.register(new DataTypeFunction());
				registry.register(new GetScaleFunction());
			} catch (Exception e) {} 
		}

		@Override
		public RequestExecutor getExecutor()
		{
			// Falls back to the connection's executor until createMetaData() sets an override.
			return metadataOverride != null ? metadataOverride : connection.getExecutor();
		}

		@Override
		public RequestExecutor getRawExecutor()
		{
			return connection.getRawExecutor(); 
		}

		@Override
		public SessionInfo getSessionInfo()
		{
			return connection.getSessionInfo(); 
		}

		@Override
		public ConnectionHandle createConnection(boolean allowPool) throws Exception
		{
			return connection.createConnection(allowPool);
		}

		@Override
		public String getUrl()
		{
			return connection.getUrl(); 
		}

		@Override
		public String getDatabase()
		{
			return connection.getDatabase();
		}

		@Override
		public List<String> getNames()
		{
			return connection.getNames(); 
		}

		@Override
		public String getProperty(String name)
		{
			// The name is matched ignoring case, and passthrough is reported off whatever the
			// connection holds.
			if (SettingsUtil.equalsIgnoreCase("QueryPassthrough", name)) {
				return "false";
			}
			return connection.getProperty(name); 
		}

		@Override
		public boolean getBooleanProperty(String name, boolean defValue)
		{
			try
			{
				// Goes through getProperty(), so the QueryPassthrough override applies here; a
				// conversion error returns defValue. getIntProperty below reads the connection
				// directly.
				return SettingsUtil.toBoolean(getProperty(name), defValue);
			} catch (ConnectorException2 e) { } 
			return defValue; 
		}

		@Override
		public int getIntProperty(String name, int defValue)
		{
			return connection.getIntProperty(name, defValue);
		}

		@Override
		public Object getSettingObject(Setting setting)
		{
			return getSetting(setting); 
		}


		@Override
		public String getString(Setting setting, String defValue)
		{
			// The typed getters all read through getSetting(), so they see the
			// SourceResolvesFunctions override; an array value is joined with commas here.
			Object value = getSetting(setting); 
			if (value instanceof String) return (String) value;
			if (value instanceof String[]) return SettingsUtil.join(",", (String[]) value, true);
			return defValue; 
		}


		@Override
		public String[] getStringArray(Setting setting, String[] defValue)
		{
			Object value = getSetting(setting); 
			if (value instanceof String[]) return (String[]) value;
			return defValue; 
		}

		@Override
		public boolean getBoolean(Setting setting, boolean defValue)
		{
			Object value = getSetting(setting); 
			// A value of any other type yields defValue, so this returns the default for
			// SourceResolvesFunctions, whose value is a String.
			if (value instanceof Boolean) return( (Boolean) value).booleanValue();
			return defValue; 
		}

		@Override
		public int getInt(Setting setting, int defValue)
		{
			Object value = getSetting(setting); 
			if (value instanceof Integer) return ((Integer) value).intValue();
			return defValue; 
		}

		@Override
		public String getQueryId()
		{
			return queryId; 
		}

		@Override
		public String getVersion()
		{
			return connection.getVersion(); 
		}

		@Override
		public ValueFormatter getFormatter()
		{
			return null; 
		}

		@Override
		public LogSink getLogSink()
		{
			return connection.getLogSink();
		}

		@Override
		public LogSink getErrorSink()
		{
			return connection.getErrorSink(); 
		}

		@Override
		public LogSink getWarningSink()
		{
			return connection.getWarningSink();
		}

		@Override
		public void setPropertyValue(String name, String value) throws Exception
		{
			connection.setPropertyValue(name, value); 
		}

		@Override
		public TableDef[] getTables(String catalog, String schema, String table) throws Exception
		{
			return connection.getTables(catalog, schema, table);
		}

		@Override
		public TableDef[] getViews(String catalog, String schema, String view) throws Exception
		{
			return connection.getViews(catalog, schema, view);
		}

		@Override
		public ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception
		{
			return connection.getColumns(catalog, schema, table);
		}

		@Override
		public Object getSetting(Setting setting)
		{
			// Pinned to "Disable" for every caller; all other settings come from the connection.
			if (setting == Setting.SourceResolvesFunctions) return "Disable"; 
			return connection.getSetting(setting); 
		}

		@Override
		public SettingsOverride getStatementOverride()
		{
			// Built once and cached; it carries the same SourceResolvesFunctions value that
			// getSetting() returns.
			if (statementOverride != null ) return statementOverride; 
			SettingsOverrideImpl override= new SettingsOverrideImpl(this, null, null); 
			override.setSetting(Setting.SourceResolvesFunctions, "Disable"); 
			statementOverride= override; 
			return statementOverride; 
		}

		@Override
		public RuleSet getRules()
		{
			return RuleSet.of(RuleSet.DEFAULT); 
		}

		@Override
		public void setOption(ConnectionOption opt)
		{
			connection.setOption(opt); 
		}

		@Override
		public StatementRewriter getRewriter(BaseStatement stmt)
		{
			// A null statement gets the registry itself; any other statement gets the registry's
			// rewrite of it.
			return stmt == null ? registry : registry.rewrite(stmt); 
		}

		@Override
		public ConnectionConfig getConfig() throws Exception
		{
			return connection.getConfig(); 
		}

		@Override
		public Logger getLog()
		{
			return connection.getLog(); 
		}

		@Override
		public DriverInfo getDriverInfo()
		{
			return connection.getDriverInfo(); 
		}

		@Override
		public Object getService(Class serviceType)
		{
			return connection.getService(serviceType); 
		}

		@Override
		public void log(int level, LogTopic topic, String text, Object... args) {
			connection.log(level, topic, text, args); 
		}

		@Override
		public Hashtable<String, ColumnMetaSet> getTablesFor (BaseStatement statement) throws Exception
		{
			return connection.getTablesFor(statement); 
		}

		@Override
		public TimeSource getTimeSource()
		{
			return connection.getTimeSource(); 
		}

		@Override
		public int getTimeout()
		{
			return connection.getTimeout();
		}

		@Override
		public ConnectionContext getParentContext()
		{
			return connection.getParentContext(); 
		}

		@Override
		public Workbook getWorkbook() {
			return connection.getWorkbook(); 
		}

		void setMetadataOverride(RequestExecutor metadata) {
			this.metadataOverride = metadata; 
		}

	}

	/**
	 * Maps a JDBC type code argument to a type name; DOUBLE maps to "real" and TIMESTAMP to
	 * "datetime".
	 */
	public class DataTypeFunction extends SqlFunction
	{

		public DataTypeFunction()
		{
			super("_EF_DATA_TYPE_", Types.VARCHAR, 1, 1); 
		}

		
		@Override
		public Object evaluate(EvalContext ec, Object args[]) throws Exception
		{
			checkArgs(args);
			// A null argument, like any code without a case below, gives "varchar"; conversion
			// uses VARCHAR as its fallback code, which also gives "varchar".
			if (isNull(args[0])) return "varchar";  
			
			switch (converter.toInt(args[0], Types.VARCHAR))
			{
			case Types.DECIMAL:
				return "decimal"; 
			case Types.TINYINT:
				return "tinyint"; 
			case Types.SMALLINT:
				return "smallint"; 
			case Types.INTEGER:
				return "int"; 
			case Types.BIGINT:
				return "bigint"; 
			case Types.FLOAT:
				return "float"; 
			case Types.DOUBLE: 
				return "real"; 
			case Types.VARCHAR:
				return "varchar"; 
			case Types.DATE:
				return "date"; 
			case Types.TIME:
				return "time"; 
			case Types.TIMESTAMP:
				return "datetime"; 
			case Types.BOOLEAN:
				return "bool"; 
			case Types.BINARY:
				return "binary";
			case 66647:
				return "uuid";
			default:
				return "varchar"; 
			}
		}
	}

}
