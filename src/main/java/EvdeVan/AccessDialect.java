package EvdeVan;

import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class AccessDialect extends JdbcDialectBase
{
    private static final String[] ODBC_PREFIXES = {"jdbc:odbc:", };

    public AccessDialect(DialectContext context)
    {
        super(context);
    }

    public DialectInfo getDialectInfo()
    {
        // Built once on first call and cached in the inherited field. "dbq" is the only property
        // name that holds the database file path.
        if(dialectInfo == null)
        {
            dialectInfo = new DialectInfo();
            dialectInfo.supportedStatements = new String[] {"CREATE", "DROP", "INSERT", "UPDATE", "DELETE", "MERGE", "BULKINSERT", "BULKUPDATE", "BULKDELETE" };
            String as[] = new String[1];
            as[0] = "dbq";
            dialectInfo.pathPropertyNames = as;
            dialectInfo.fileBased = true;
        }
        return dialectInfo;
    }

    public CatalogInfo[] getCatalogs2()
        throws Exception
    {
        // There is always exactly one catalog, "CData", whatever the connection holds.
        checkConnection();
        log("Invoking getCatalogs()", 5);
        log("Single Catalog:CData", 5);
        return (new CatalogInfo[] {
            new CatalogInfo("CData", null)
        });
    }

    public ConfigReader[] getSchemas2(String inCatalog)
        throws Exception
    {
        checkConnection();
        log(StringUtil.format("Invoking getSchemas({0})", new String[] {
            inCatalog
        }), 5);
        // A null catalog matches the single catalog; any other name than "CData"
        // (case-insensitive) yields an empty array rather than an error.
        if(inCatalog != null && !StringUtil.equalsIgnoreCase(inCatalog, "CData"))
            return (new ConfigReader[0]);
        // The one schema is named after the product, so it is always "Access".
        log(StringUtil.format("Single Schema. Catalog:{0}, Schema:{1}", new String[] {
            "CData", getProductName()
        }), 5);
        return (new ConfigReader[] {
            new ConfigReader("CData", getProductName(), null)
        });
    }

    public ColumnChangeResult prepareColumnChange(QueryResult rs, TableReference table, ReplicationOptions options)
        throws Exception
    {
        // The flags and backup mode below are changed on the result of copy(), not on the caller's
        // options.
        options = options.copy();
        if(options.hasFlag(32))
        {
            // -33 is ~32, so only bit 32 is cleared and all other flags are kept; the same pattern
            // with -17 clears bit 16 below.
            options.flags &= -33;
            report(2, MessageCodes.FEATURE_DISABLED.forContext(getContextId()), "The column type alteration is disabled.", new Object[0]);
        }
        if(options.hasFlag(16))
        {
            options.flags &= -17;
            report(2, MessageCodes.FEATURE_DISABLED.forContext(getContextId()), "The column size alteration is disabled.", new Object[0]);
        }
        // Backup needs create, drop and rename table, so it is switched off with a warning and the
        // change continues.
        if(options.backupMode != 0)
        {
            options.backupMode = 0;
            report(2, MessageCodes.FEATURE_DISABLED.forContext(getContextId()), "The 'ROWS BACKUP MANAGER' is disabled, because it requires create table, drop table and rename table capabilities.", new Object[0]);
        }
        return super.prepareColumnChange(rs, table, options);
    }

    public TableReference copyTable(TableReference source, TableReference target, boolean dropExisting, ReplicationOptions options)
        throws Exception
    {
        // Every part of the target name goes through resolveIdentifier, and that resolved
        // reference is the one returned.
        String tableName = resolveIdentifier(target.getTableName());
        TableReference targetTable = TableReference.builderWith(resolveIdentifier(target.getSchemaName()), resolveIdentifier(target.getCatalogName()), tableName).build();
        String targetName = qualifiedName(targetTable);
        String sourceName = qualifiedName(source);
        // The drop runs only when asked and the table is found. A failed drop is only logged at
        // level 5, and the SELECT INTO still runs, so its error is what reaches the caller.
        if(dropExisting && findTables(targetTable.getSchemaName(), targetTable.getCatalogName(), targetTable.getTableName(), null).length > 0)
        {
            try
            {
                String sqlText = StringUtil.format("DROP TABLE {0}", new String[] {
                    targetName
                });
                SqlCommand qa = new SqlCommand(new QueryPlan(sqlText, null, QueryType.UNKNOWN), 1);
                executeCommand(qa, null, 0);
            }
            catch(Exception ex)
            {
                log(StringUtil.format("Dropping '{0}' table is failed. {1}", new String[] {
                    targetName, StringUtil.getMessage(ex)
                }), 5);
            }
        }
        // WHERE 1=0 matches no rows, so this copies the source column layout into a new, empty
        // table.
        String sqlText = StringUtil.format("SELECT * INTO {0} FROM {1} WHERE 1=0;", new String[] {
            targetName, sourceName
        });
        SqlCommand qa = new SqlCommand(new QueryPlan(sqlText, null, QueryType.UNKNOWN), 1);
        executeCommand(qa, null, 0);
        return targetTable;
    }

    public void mergeTable(TableReference source, TableReference target, ReplicationOptions options)
        throws Exception
    {
        String tableName = resolveIdentifier(target.getTableName());
        TableReference targetTable = TableReference.builderWith(resolveIdentifier(target.getSchemaName()), resolveIdentifier(target.getCatalogName()), tableName).build();
        String targetName = qualifiedName(target);
        // Columns are read in table order; key positions below are indexes into that same order,
        // as buildUpdateJoinSql expects.
        ColumnMeta targetColumns[] = getColumns2(targetTable.getCatalogName(), targetTable.getSchemaName(), targetTable.getTableName(), null);
        List targetColumnNames = new ArrayList();
        List primCol = new ArrayList();
        int index = 0;
        for(int len = targetColumns.length; index < len; index++)
        {
            ColumnMeta col = targetColumns[index];
            targetColumnNames.add(col.getName());
            if(MergeHelper.isKeyColumn(col, options))
                primCol.add(Integer.valueOf(index));
        }
        // Example: columns [Id, Name, Price] with Id as key gives primColArray [0].
        int primColArray[] = new int[primCol.size()];
        for(index = 0; index < primColArray.length; index++)
            primColArray[index] = ((Integer)primCol.get(index)).intValue();
        String sqlText = buildUpdateJoinSql(targetName, qualifiedName(source), targetColumnNames, primColArray);
        SqlCommand qa = new SqlCommand(new QueryPlan(sqlText, null, QueryType.UNKNOWN), 1);
        executeCommand(qa, null, 0);
    }

    public ColumnMeta[] getColumns2(String catalogName, String schemaName, String tableName, String columnNamePattern)
        throws Exception
    {
        checkConnection();
        log(StringUtil.format("Invoking getColumns({0}, {1}, {2})", new String[] {
            catalogName, schemaName, tableName
        }), 2);
        // Catalog and schema are not passed to the metadata calls; lookup goes by table name only.
        // Key columns come from unique indexes.
        List primKeys = getIndexColumns(null, null, tableName);
        ResultSetReader rs = new ResultSetReader(connection.getMetaData().getColumns(null, null, tableName, null));
        return buildColumns(rs, primKeys, catalogName, schemaName, tableName);
    }

    List<String> getIndexColumns(String dbName, String schemaName, String tableName)
        throws Exception
    {
        List list = new ArrayList();
        ResultSet rs = null;
        try
        {
            // unique=true limits results to unique indexes; approximate=true allows cached
            // statistics.
            rs = connection.getMetaData().getIndexInfo(null, null, tableName, true, true);
            do
            {
                if(!rs.next())
                    break;
                String columnName = rs.getString("COLUMN_NAME");
                // Rows with a null COLUMN_NAME, such as statistics rows, are skipped.
                if(columnName != null)
                    list.add(columnName);
            } while(true);
        }
        finally
        {
            // Errors from close are swallowed so they cannot replace the result or an earlier
            // exception.
            try
            {
                if(rs != null)
                    rs.close();
            }
            catch(Exception e) { }
        }
        return list;
    }

    protected TableInfo[] getTables2(String catalog, String schema, String tablenamePattern, boolean forTable)
        throws Exception
    {
        // Only one type is requested per call: TABLE when forTable is true, otherwise VIEW.
        ResultSetReader rs = new ResultSetReader(connection.getMetaData().getTables(null, null, tablenamePattern, new String[] {
            forTable ? "TABLE" : "VIEW"
        }));
        return buildTables(rs, catalog, schema, forTable);
    }

    public String getProductName()
    {
        return "Access";
    }

    protected String buildConnectionString(HashMap props)
        throws Exception
    {
        StringBuffer url = new StringBuffer();
        // Keys are looked up exactly as "Driver" and "DBQ"; a missing or empty value for either
        // throws.
        String driver = (String)props.get("Driver");
        if(StringUtil.isNullOrEmpty(driver))
            throw new ConnectorException2("Access", "You must provide a driver to connect access.");
        // Example: Driver "{X}" and DBQ "data.mdb" give "jdbc:odbc:Driver={X};DBQ=data.mdb;".
        url.append("jdbc:odbc:").append("Driver=").append(driver).append(";");
        driver = (String)props.get("DBQ");
        if(driver != null && driver.length() > 0)
            url.append("DBQ=").append(driver).append(";");
        else
            throw new ConnectorException2("Access", "You must provide a DBQ to connect access.");
        return url.toString();
    }

    protected DialectHelper createDialectHelper(String catalog, String schema, HashMap props)
        throws Exception
    {
        // Identifiers are quoted with square brackets; see getIdentifierQuoter.
        return new BracketDialectHelper(catalog, getIdentifierQuoter());
    }

    protected MetadataProvider createMetadata()
    {
        return new MetadataProvider(this, false, false);
    }

    protected String getDefaultCatalog(ResultSetReader resultSet)
        throws Exception
    {
        return "CData";
    }

    protected String getDefaultSchema(ResultSetReader resultSet)
        throws Exception
    {
        return getProductName();
    }

    protected String getLastInsertIdQuery(String dbName, String tabName, String columnName, String modifier)
        throws Exception
    {
        // @@Identity returns the last identity value on this connection. Only columnName is used,
        // as the alias, for example "SELECT @@Identity AS [Id]".
        return StringUtil.format("SELECT @@Identity AS {0}", new String[] {
            quoteIdentifier(columnName)
        });
    }

    protected int normalizeType(int dbType)
    {
        switch(dbType)
        {
        default:
            return dbType;
        }
    }

    public Object convertValue(Object value, int type, int flags)
        throws Exception
    {
        if(value == null)
            return null;
        if(value instanceof Timestamp)
        {
            // The year is taken in the default time zone, so an instant near the start of 1753 can
            // count as 1752 in a zone behind UTC.
            Calendar cal = Calendar.getInstance();
            cal.clear();
            cal.setTimeInMillis(((Timestamp)value).getTime());
            // Years before 1753 are rejected, or mapped to null when flag bit 1 is set
            if(cal.get(1) < 1753)
            {
                if((flags & 1) > 0)
                    return null;
                throw new DataConversionException(MessageText.format("Value [{0}] does not fall within the expected range,", value.toString()));
            }
        }
        return super.convertValue(value, type, flags);
    }

    public void configureStatement(Statement st, int queryHints)
        throws Exception
    {
    }

    public Dialect getIdentifierQuoter()
    {
        // "[%s]" wraps each identifier in brackets and "?" is the parameter marker. A new instance
        // is built on every call.
        return (new Dialect("[%s]", "?", false, true, false, false, false));
    }

    protected DialectOptions getOptions()
    {
        // The cast throws ClassCastException if the inherited options are not JdbcDialectOptions.
        return (JdbcDialectOptions)super.getOptions();
    }

    protected int mapSqlType(int value)
    {
        // NUMERIC is reported as DECIMAL, BIT as BOOLEAN and REAL as FLOAT; every other type goes
        // to the base mapping.
        if(Types.NUMERIC == value)
            return Types.DECIMAL;
        if(Types.BIT == value)
            return Types.BOOLEAN;
        if(Types.REAL == value)
            return Types.FLOAT;
        else
            return super.mapSqlType(value);
    }

    protected Vector getTypeInfo()
    {
        // Several entries share a type name and differ only in the JDBC type they serve. Within
        // each JDBC type the bounded entry comes first: VARCHAR with precision 255, then LONGTEXT
        // with 0x7fffffff (2147483647).
        Vector vec = new Vector();
        TypeDescriptor type = new TypeDescriptor();
        type.typeName = "VARCHAR";
        type.sqlType = Types.VARCHAR;
        type.precision = 255;
        type.localTypeName = "VARCHAR";
        type.createParams = null;
        type.jdbcTypeName = "VARCHAR";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "LONGTEXT";
        type.sqlType = Types.VARCHAR;
        type.precision = 0x7fffffff;
        type.localTypeName = "LONGTEXT";
        type.createParams = null;
        type.jdbcTypeName = "VARCHAR";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "VARCHAR";
        type.sqlType = Types.CHAR;
        type.precision = 255;
        type.localTypeName = "VARCHAR";
        type.createParams = null;
        type.jdbcTypeName = "CHAR";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "LONGTEXT";
        // 12 is Types.VARCHAR. Only this entry sets baseSqlType.
        type.baseSqlType = 12;
        type.sqlType = Types.CHAR;
        type.precision = 0x7fffffff;
        type.localTypeName = "LONGTEXT";
        type.createParams = null;
        type.jdbcTypeName = "CHAR";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "BIT";
        type.sqlType = Types.BOOLEAN;
        type.precision = 1;
        type.localTypeName = "BIT";
        type.createParams = null;
        type.jdbcTypeName = "BIT";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "LONGBINARY";
        type.sqlType = Types.BINARY;
        type.precision = 0x7fffffff;
        type.localTypeName = "LONGBINARY";
        type.createParams = null;
        type.jdbcTypeName = "BINARY";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "LONGBINARY";
        type.sqlType = Types.VARBINARY;
        type.precision = 0x7fffffff;
        type.localTypeName = "LONGBINARY";
        type.createParams = null;
        type.jdbcTypeName = "VARBINARY";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "LONG";
        type.sqlType = Types.BIGINT;
        type.precision = 19;
        type.localTypeName = "LONG";
        type.createParams = null;
        type.jdbcTypeName = "BIGINT";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "LONG";
        type.sqlType = Types.INTEGER;
        type.precision = 19;
        type.localTypeName = "LONG";
        type.createParams = null;
        type.jdbcTypeName = "INTEGER";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "SHORT";
        type.sqlType = Types.SMALLINT;
        type.precision = 5;
        type.localTypeName = "SHORT";
        type.createParams = null;
        type.jdbcTypeName = "SMALLINT";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "SINGLE";
        type.sqlType = Types.FLOAT;
        type.precision = 24;
        type.localTypeName = "SINGLE";
        type.createParams = null;
        type.jdbcTypeName = "FLOAT";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "DOUBLE";
        type.sqlType = Types.DOUBLE;
        type.precision = 53;
        type.localTypeName = "DOUBLE";
        type.createParams = null;
        type.jdbcTypeName = "DOUBLE";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "CURRENCY";
        type.sqlType = Types.DECIMAL;
        type.precision = 53;
        type.localTypeName = "CURRENCY";
        type.createParams = null;
        type.jdbcTypeName = "DECIMAL";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "DATETIME";
        // DATE, TIME and TIMESTAMP all map to the one DATETIME type with precision 8.
        type.sqlType = Types.DATE;
        type.precision = 8;
        type.localTypeName = "DATETIME";
        type.createParams = null;
        type.jdbcTypeName = "DATE";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "DATETIME";
        type.sqlType = Types.TIME;
        type.precision = 8;
        type.localTypeName = "DATETIME";
        type.createParams = null;
        type.jdbcTypeName = "TIME";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        type = new TypeDescriptor();
        type.typeName = "DATETIME";
        type.sqlType = Types.TIMESTAMP;
        type.precision = 8;
        type.localTypeName = "DATETIME";
        type.createParams = null;
        type.jdbcTypeName = "TIMESTAMP";
        type.nullable = true;
        type.searchable = true;
        type.literalPrefix = null;
        type.literalSuffix = null;
        vec.add(type);
        return vec;
    }

    protected Hashtable getProperties(String url)
        throws Exception
    {
        // Example: "jdbc:odbc:Driver={X};DBQ=data.mdb;" has the prefix removed, and
        // "Driver={X};DBQ=data.mdb;" is then parsed.
        return ConfigParser.parse(stripUrlPrefix(url, ODBC_PREFIXES));
    }

    protected Object readValue(ResultSet rs, int colNum, int sqlType)
        throws Exception
    {
        // 93 is Types.TIMESTAMP; those values are read through readTimestamp with the dialect
        // calendar.
        if(sqlType == 93)
            return readTimestamp(rs, colNum, calendar);
        else
            return super.readValue(rs, colNum, sqlType);
    }

    // Builds an Access upsert: UPDATE target RIGHT JOIN source ON the key columns, setting every column from the source
    private String buildUpdateJoinSql(String tableName, String sourceName, List columns, int keys[])
    {
        StringBuilder updateJoin = new StringBuilder();
        StringBuilder setJoin = new StringBuilder();
        StringBuilder columnsJoin = new StringBuilder();
        StringBuilder columnsBJoin = new StringBuilder();
        for(int i = 0; i < columns.size(); i++)
        {
            String columnName = (String)columns.get(i);
            if(columnsJoin.length() > 0)
                columnsJoin.append(",");
            columnsJoin.append(quoteIdentifier(columnName));
            // Key columns are joined with AND in the ON clause and still appear in SET.
            for(int j = 0; j < keys.length; j++)
                if(keys[j] == i)
                {
                    if(updateJoin.length() > 0)
                        updateJoin.append(" AND ");
                    updateJoin.append("A.").append(quoteIdentifier(columnName)).append("=B.").append(quoteIdentifier(columnName));
                }

            if(setJoin.length() > 0)
                setJoin.append(",");
            setJoin.append("A.").append(quoteIdentifier(columnName)).append("=B.").append(quoteIdentifier(columnName));
            if(columnsBJoin.length() > 0)
                columnsBJoin.append(",");
            columnsBJoin.append("B.").append(quoteIdentifier(columnName));
        }

        // Example for [Id, Name] with key 0: UPDATE t AS A RIGHT JOIN s AS B ON (A.[Id]=B.[Id])
        // SET A.[Id]=B.[Id],A.[Name]=B.[Name]. SET is left out when there are no columns.
        return (new StringBuilder()).append("UPDATE ").append(tableName).append(" AS A RIGHT JOIN ").append(sourceName).append(" AS B ON (").append(updateJoin.toString()).append(")").append(setJoin.length() <= 0 ? "" : (new StringBuilder()).append(" SET ").append(setJoin.toString()).toString()).toString();
    }

    public static boolean isAccessDriver(String driver)
    {
        // Null or empty returns false; otherwise a case-insensitive match on either substring is
        // enough.
        return !StringUtil.isNullOrEmpty(driver) && (StringUtil.containsIgnoreCase(driver, "access") || StringUtil.containsIgnoreCase(driver, "sun.jdbc.odbc.JdbcOdbcDriver"));
    }


}
