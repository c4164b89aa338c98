/*
 * Serves the sys_ system tables without a remote call. getColumns turns a table's TABLES row into
 * column metadata, and fetch builds that table's rows from the connection's views, tables, columns
 * and scripts, the fixed SQL_INFO and HIERARCHY pairs, the connection properties and settings.
 * fetch describes its result through getColumns, so each row must hold its values in the order the
 * TABLES row lists its columns, and an unknown name ends in the TABLE_NOT_FOUND error.
 */
package EvdeVan;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeSet;

// Computes the rows of the system tables from the scripts of the schema catalog and the connection.
public class BasicExecutor extends RequestExecutor {
    /**
     * Each row is a table name followed by its column names; an Integer after a name gives that
     * column's java.sql.Types code, and a name with none after it is VARCHAR.
     */
    private static final Object[][] TABLES = {
        { "sys_schemas", "CatalogName", "SchemaName" },
        { "sys_tables", "CatalogName", "SchemaName", "TableName", "TableType", "Description", "IsUpdateable", Types.BOOLEAN },
        { "sys_tablecolumns", "CatalogName", "SchemaName", "TableName", "ColumnName", "DataTypeName", "DataType", Types.INTEGER, "Length", Types.INTEGER,
            "DisplaySize", Types.INTEGER, "NumericPrecision", Types.INTEGER, "NumericScale", Types.INTEGER, "IsNullable", Types.BOOLEAN, "Description",
            "Ordinal", Types.INTEGER, "IsAutoIncrement", Types.BOOLEAN, "IsGeneratedColumn", Types.BOOLEAN, "IsHidden", Types.BOOLEAN, "IsKey", Types.BOOLEAN,
            "IsReadOnly", Types.BOOLEAN },
        { "sys_primarykeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "KeySeq", Types.INTEGER, "KeyName" },
        { "sys_foreignkeys", "CatalogName", "SchemaName", "TableName", "ColumnName", "PrimaryKeyName", "ForeignKeyName", "ReferencedCatalogName",
            "ReferencedSchemaName", "ReferencedTableName", "ReferencedColumnName", "ForeignKeyType" },
        { "sys_procedures", "CatalogName", "SchemaName", "ProcedureName", "Description", "ProcedureType" },
        { "sys_procedureparameters", "CatalogName", "SchemaName", "ProcedureName", "ColumnName", "Direction", Types.INTEGER, "DataTypeName", "DataType",
            Types.INTEGER, "Length", Types.INTEGER, "NumericPrecision", Types.INTEGER, "NumericScale", Types.INTEGER, "IsNullable", Types.BOOLEAN,
            "IsRequired", Types.BOOLEAN, "Description", "Ordinal", Types.INTEGER },
        { "sys_sqlinfo", "NAME", "VALUE" },
        { "sys_information", "Product", "Version", "Datasource", "NodeId", "Environment" },
        { "sys_connection_props", "Name", "Default", "Value", "IsSessionProperty", Types.BOOLEAN },
        { "sys_connection_properties", "Name", "Default", "Value", "IsSessionProperty", Types.BOOLEAN },
        { "sys_options", "Name", "Value" },
        { "sys_connection_hierarchy", "Property", "Dependents" } };
    /**
     * NAME and VALUE pairs returned as the rows of sys_sqlinfo, giving the SQL features and
     * identifier quote characters reported to clients.
     */
    private static final String[][] SQL_INFO = {
        { "DIALECT", "SQL-92" }, { "SUPPORTS_JOIN", "INNER,LEFT,RIGHT,FULL,CROSS" }, { "SUPPORTS_DISTINCT", "YES" }, { "SUPPORTS_GROUPBY", "YES" },
        { "SUPPORTS_ORDERBY", "YES" }, { "SUPPORTS_LIMIT", "YES" }, { "SUPPORTS_UNION", "YES" }, { "SUPPORTS_OUTER_JOIN", "YES" },
        { "SUPPORTED_OPERATORS", "=,<>,<,<=,>,>=,LIKE,NOT LIKE,IN,NOT IN,IS NULL,IS NOT NULL,AND,OR,NOT" },
        { "AGGREGATE_FUNCTIONS", "COUNT,SUM,AVG,MIN,MAX" }, { "IDENTIFIER_QUOTE_OPEN_CHAR", "[" }, { "IDENTIFIER_QUOTE_CLOSE_CHAR", "]" } };
    /**
     * Rows of sys_connection_hierarchy: each property followed by the comma-separated properties
     * listed under it.
     */
    private static final String[][] HIERARCHY = {
        { "AuthScheme", "OAuthClientId,OAuthClientSecret,OAuthJWTCert,OAuthJWTCertType,OAuthJWTCertPassword,AzureTenant" },
        { "InitiateOAuth", "OAuthAccessToken,OAuthRefreshToken,OAuthSettingsLocation,CallbackURL,OAuthVerifier" },
        { "UseSearchAPI", "SharepointURL" }, { "UsePagination", "Pagesize" }, { "TypeDetectionScheme", "RowScan,RowScanDepth" },
        { "ProxyAutoDetect", "ProxyServer,ProxyPort,ProxyAuthScheme,ProxyUser,ProxyPassword,ProxySSLType,ProxyExceptions" } };

    public BasicExecutor(ConnectionContext connection) {
        super(connection, null);
    }

    public static boolean isSystemTable(String name) {
        return definition(name) != null;
    }

    private static Object[] definition(String name) {
        for (Object[] table : TABLES) {
            // Names match ignoring case, so SYS_TABLES finds sys_tables; the first matching row
            // wins.
            if (((String) table[0]).equalsIgnoreCase(name))
                return table;
        }
        return null;
    }

    @Override
    public ColumnMeta[] getColumns(String schemaName, String catalogName, String tableName, String columnName) throws Exception {
        Object[] table = definition(tableName);
        if (table == null)
            throw new ConnectorException2("TABLE_NOT_FOUND", "Could not find the table [" + tableName + "].");
        ArrayList<ColumnMeta> columns = new ArrayList<ColumnMeta>();
        for (int i = 1; i < table.length; i++) {
            String name = (String) table[i];
            // A name followed by an Integer takes that type and skips past it through ++i; e.g. in
            // sys_tables, IsUpdateable is read as BOOLEAN and i steps over Types.BOOLEAN.
            int type = i + 1 < table.length && table[i + 1] instanceof Integer ? (Integer) table[++i] : Types.VARCHAR;
            // VARCHAR columns get 2000 and typed ones 10, passed as both size arguments.
            int size = type == Types.VARCHAR ? 2000 : 10;
            // The ordinal counts from 1 in the order columns are added, so the type markers do not
            // shift it.
            columns.add(new ColumnMeta(columns.size() + 1, ConnectionContext.CATALOG, "", (String) table[0], name,
                    type, size, size, 0, 0, false, false, false, true, true, false, false, null, null, null));
        }
        return columns.toArray(new ColumnMeta[0]);
    }

    @Override
    public QueryResult fetch(RowSource source, String catalogName, String tableName) throws Exception {
        List<Object[]> rows = new ArrayList<Object[]>();
        // Lower-cased so the switch matches any case; an unknown name adds no rows, and getColumns
        // below then raises TABLE_NOT_FOUND.
        switch (tableName.toLowerCase()) {
            case "sys_schemas":
                XmlBuilder input = new XmlBuilder();
                input.setValue("CatalogName", ConnectionContext.CATALOG);
                // SYS_SCHEMAS.RSD is run with GET and the catalog name as input; each returned
                // item gives one catalog and schema row.
                for (XmlBuilder schema : connection.runScript("SYS_SCHEMAS.RSD", "GET", input, null))
                    rows.add(new Object[] { schema.getValue("BaseCatalogName", false), schema.getValue("BaseSchemaName", false) });
                break;
            case "sys_tables":
                // Views come first and are listed as not updateable, then tables as updateable.
                for (TableDef view : connection.getViews(null, null, null))
                    rows.add(new Object[] { view.getCatalog(), view.getSchema(), view.getName(), view.getType(), view.getDescription(), false });
                for (TableDef table : connection.getTables(null, null, null))
                    rows.add(new Object[] { table.getCatalog(), table.getSchema(), table.getName(), table.getType(), table.getDescription(), true });
                break;
            case "sys_tablecolumns":
            case "sys_primarykeys":
            case "sys_foreignkeys":
                // The plan's TableName attachment, if any, narrows which views and tables are
                // described.
                String pattern = (String) source.getRequest().getPlan().getAttachment("TableName");
                for (TableDef view : named(connection.getViews(null, null, null), pattern))
                    addColumnRows(tableName.toLowerCase(), view, connection.getColumns(view.getCatalog(), view.getSchema(), view.getName()), rows);
                for (TableDef table : named(connection.getTables(null, null, null), pattern)) {
                    try {
                        // Only the table lookups are guarded; an error for a view propagates.
                        addColumnRows(tableName.toLowerCase(), table, connection.getColumns(table.getCatalog(), table.getSchema(), table.getName()), rows);
                    } catch (ConnectorException ex) {
                        // a worksheet with no columns to describe adds no rows
                        if (ex.isLoggable())
                            throw ex;
                    }
                }
                break;
            case "sys_procedures":
            case "sys_procedureparameters":
                // A TreeSet sorts the schema names and keeps each once, and only names ending in
                // upper-case .RSB count as procedures.
                for (String script : new TreeSet<String>(Arrays.asList(SchemaCatalog.getDefault().getSchemaNames()))) {
                    if (script.endsWith(".RSB"))
                        addProcedureRows(tableName.toLowerCase(), connection.getScriptInfo(script), rows);
                }
                break;
            case "sys_sqlinfo":
                rows.addAll(Arrays.asList(SQL_INFO));
                break;
            case "sys_information":
                rows.add(new Object[] { "ExcelOnline", connection.getVersion(), ConnectionContext.STATIC_SCHEMA, NodeInfo.getNodeId(), "jdbc" });
                break;
            case "sys_connection_props":
            case "sys_connection_properties":
                // The defaults table is parsed from the string buildConnectionString returns for
                // empty input.
                Hashtable<String, String> defaults = ConfigParser.parse(ConnectionStringBuilder.buildConnectionString(""));
                TreeSet<String> names = new TreeSet<String>(defaults.keySet());
                // Default names and the connection's own names are listed once each in sorted
                // order; a name with no default gets null in that column.
                names.addAll(connection.getNames());
                for (String name : names)
                    rows.add(new Object[] { name, defaults.get(name), connection.getProperty(name), false });
                break;
            case "sys_options":
                for (Setting setting : Setting.values())
                    rows.add(new Object[] { setting.name(), String.valueOf(connection.getSetting(setting)) });
                break;
            case "sys_connection_hierarchy":
                rows.addAll(Arrays.asList(HIERARCHY));
                break;
        }
        return new QueryResult(new ColumnMetaSet(getColumns(null, catalogName, tableName, null)), rows);
    }

    // the tables whose names match the LIKE pattern that the WHERE gives for TableName, all without one
    private static List<TableDef> named(TableDef[] tables, String pattern) throws ConnectorException2 {
        List<TableDef> named = new ArrayList<TableDef>();
        for (TableDef table : tables) {
            // Each name is tested by evaluating name LIKE pattern as an expression, so matching
            // follows that evaluator's LIKE rules.
            if (pattern == null || StatementUtil.evaluate(new BinaryCondition(new Literal(table.getName()), ComparisonOperator.LIKE, new Literal(pattern)), false).getBoolean(false))
                named.add(table);
        }
        return named;
    }

    private static void addColumnRows(String systemTable, TableDef table, ColumnMeta[] columns, List<Object[]> rows) {
        // Key sequence numbers start at 1 for each table and follow column order.
        int keySeq = 0;
        for (ColumnMeta column : columns) {
            // One method serves three system tables: every column gives a sys_tablecolumns row,
            // only key columns a sys_primarykeys row, and only columns with a references property
            // a sys_foreignkeys row.
            if (systemTable.equals("sys_tablecolumns"))
                rows.add(new Object[] { table.getCatalog(), table.getSchema(), table.getName(), column.getName(), column.getTypeName().toLowerCase(),
                    column.getSqlType(), column.getColumnSize(), column.getDisplaySize(), column.getPrecision(), column.getScale(), column.isNullable(),
                    column.getDescription(), column.getIndex(), column.isAutoIncrement(), column.isComputed(), column.isHidden(), column.isKey(),
                    column.isReadOnly() });
            else if (systemTable.equals("sys_primarykeys") && column.isKey())
                rows.add(new Object[] { table.getCatalog(), table.getSchema(), table.getName(), column.getName(), ++keySeq, "PK_" + table.getName() });
            else if (systemTable.equals("sys_foreignkeys") && column.getProperty("references") != null) {
                // references is split on dots, the first part taken as the referenced table and
                // the last as the referenced column; e.g. Orders.Id gives table Orders, column Id
                // and key PK_Orders, while a text with no dot serves as both.
                String[] target = column.getProperty("references").split("\\.");
                // The foreign key is named FK_ plus table, underscore and column, e.g.
                // FK_Lines_OrderId, and the referenced catalog and schema are the table's own.
                rows.add(new Object[] { table.getCatalog(), table.getSchema(), table.getName(), column.getName(), "PK_" + target[0],
                    "FK_" + table.getName() + "_" + column.getName(), table.getCatalog(), table.getSchema(), target[0], target[target.length - 1],
                    "FOREIGNKEY_TYPE_IMPORT" });
            }
        }
    }

    private static void addProcedureRows(String systemTable, InfoDirective info, List<Object[]> rows) {
        String name = info.getAttributes().getValue("title", false);
        // A script marked other:ishidden true is left out of sys_procedures only; its parameters
        // still appear in sys_procedureparameters.
        if ("true".equalsIgnoreCase(info.getAttributes().getValue("other:ishidden", false)) && systemTable.equals("sys_procedures"))
            return;
        if (systemTable.equals("sys_procedures")) {
            String description = info.getAttributes().getValue("description", false);
            rows.add(new Object[] { ConnectionContext.CATALOG, ConnectionContext.STATIC_SCHEMA, name, description, "PROCEDURE" });
            return;
        }
        // One ordinal runs across inputs and then outputs, e.g. two inputs and one output are
        // numbered 1, 2, 3; inputs get direction 1 and outputs 3.
        int ordinal = 0;
        for (XmlBuilder input : info.getInputs())
            rows.add(parameterRow(name, input, 1, ++ordinal));
        for (XmlBuilder output : info.getOutputs())
            rows.add(parameterRow(name, output, 3, ++ordinal));
    }

    private static Object[] parameterRow(String procedure, XmlBuilder parameter, int direction, int ordinal) {
        // The xs:type attribute is mapped to a SQL type, and a temporary ColumnMeta supplies that
        // type's name.
        int type = ConnectionContext.sqlTypeOf(parameter.getValue("xs:type", false));
        // desc is preferred, and description is used only when desc is absent.
        String description = parameter.getValue("desc", false) != null ? parameter.getValue("desc", false) : parameter.getValue("description", false);
        // Length follows the getColumns rule of 2000 for VARCHAR and 10 otherwise; precision and
        // scale are 0, nullable is true, and required is true only for the text true in any case.
        return new Object[] { ConnectionContext.CATALOG, ConnectionContext.STATIC_SCHEMA, procedure, parameter.getValue("name", false), direction,
            new ColumnMeta("", type, 0).getTypeName().toLowerCase(), type, type == Types.VARCHAR ? 2000 : 10, 0, 0, true,
            "true".equalsIgnoreCase(parameter.getValue("required", false)), description, ordinal };
    }
}
