package EvdeVan;

import java.sql.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers JDBC metadata calls by querying the sys_ tables through its own connection and reshaping
 * each row into the layout JDBC defines; capability questions get fixed answers.
 */
public class DriverDatabaseMetaData implements DatabaseMetaData {
    /**
     * Shared by getImportedKeys, getExportedKeys and getCrossReference, whose rows keys() builds
     * in exactly this column order.
     */
    private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,FKTABLE_NAME,FKCOLUMN_NAME,"
            + "KEY_SEQ:s,UPDATE_RULE:s,DELETE_RULE:s,FK_NAME,PK_NAME,DEFERRABILITY:s";
    /**
     * Shared by getVersionColumns and getBestRowIdentifier, which both always return no rows.
     */
    private static final String ROW_ID_COLUMNS = "SCOPE:s,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:s,PSEUDO_COLUMN:s";
    /**
     * Indexed by the position of a type letter in "isbl": i is INTEGER, s SMALLINT, b BOOLEAN, l
     * BIGINT; reordering either side silently retypes every typed column.
     */
    private static final int[] TYPES = { Types.INTEGER, Types.SMALLINT, Types.BOOLEAN, Types.BIGINT };
    private final DriverConnection connection;

    public DriverDatabaseMetaData(DriverConnection connection) { this.connection = connection; }

    // columns are "NAME" (VARCHAR) or "NAME:x" with x one of i(nteger), s(mallint), b(oolean), l(ong); short rows are padded with nulls
    private static ResultSet result(String columns, List<Object[]> rows) {
        String[] names = columns.split(",");
        ColumnMetaSet set = new ColumnMetaSet();
        for (String name : names) {
            int colon = name.indexOf(':');
            // Only the letters i, s, b and l are accepted; any other letter makes indexOf return
            // -1 and the array lookup throws.
            int type = colon < 0 ? Types.VARCHAR : TYPES["isbl".indexOf(name.charAt(colon + 1))];
            // Text columns report a display size of 255, every typed column 10.
            set.add(new ColumnMeta(colon < 0 ? name : name.substring(0, colon), type, type == Types.VARCHAR ? 255 : 10));
        }
        List<Object[]> padded = new ArrayList<Object[]>();
        for (Object[] row : rows)
            padded.add(Arrays.copyOf(row, names.length));
        return new DriverResultSet(null, new QueryResult(set, padded), 0);
    }

    private static ResultSet empty(String columns) {
        return result(columns, new ArrayList<Object[]>());
    }

    // conditions are pairs of "Column =" or "Column LIKE" and a value; a null value adds no condition, "" asks for a missing value
    private List<Object[]> select(String columns, String table, String order, Object... conditions) throws SQLException {
        // Columns, table and order are spliced into the text, so they must come from constants
        // here; only condition values travel as parameters.
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table);
        List<Object> parameters = new ArrayList<Object>();
        String join = " WHERE ";
        // Conditions must come in name/value pairs; an odd count throws on the missing value.
        for (int i = 0; i < conditions.length; i += 2) {
            String condition = (String) conditions[i];
            Object value = conditions[i + 1];
            if (value == null)
                continue;
            sql.append(join);
            join = " AND ";
            if ("".equals(value)) {
                // The column is the text before the first space, so "SchemaName LIKE" with ""
                // gives "SchemaName IS NULL".
                sql.append(condition.substring(0, condition.indexOf(' '))).append(" IS NULL");
            } else {
                // For example "A =" with "x" on table t, ordered by A, gives "SELECT ... FROM t
                // WHERE A = ? ORDER BY A" with the single parameter "x".
                sql.append(condition).append(" ?");
                parameters.add(value);
            }
        }
        sql.append(" ORDER BY ").append(order);
        // A fresh list, so callers such as getTables can remove rows from it freely.
        return new ArrayList<Object[]>(connection.execute(sql.toString(), parameters.toArray()).getRows());
    }

    /**
     * A Boolean is taken as is; otherwise only "true" in any case or exactly "1" count as true,
     * and null, "yes" or "0" are false.
     */
    private static boolean truth(Object value) {
        if (value instanceof Boolean)
            return (Boolean) value;
        return value != null && (value.toString().equalsIgnoreCase("true") || value.toString().equals("1"));
    }

    private static String yesNo(Object value) {
        return truth(value) ? "YES" : "NO";
    }

    /**
     * A null or non-numeric type code counts as not numeric, so such columns report their length
     * as size.
     */
    private static boolean numeric(Object sqlType) {
        return sqlType instanceof Number && DriverResultSetMetaData.isNumeric(((Number) sqlType).intValue());
    }

    public ResultSet getSchemas() throws SQLException { return getSchemas(null, null); }

    public ResultSet getSchemas(String catalog, String schemaPattern) throws SQLException {
        // A null catalog or pattern adds no filter and so matches every schema.
        return result("TABLE_SCHEM,TABLE_CATALOG", select("SchemaName, CatalogName", "sys_schemas", "CatalogName, SchemaName",
                "CatalogName =", catalog, "SchemaName LIKE", schemaPattern));
    }

    public ResultSet getCatalogs() throws SQLException { return result("TABLE_CAT", select("DISTINCT CatalogName", "sys_schemas", "CatalogName")); }

    public ResultSet getTableTypes() throws SQLException {
        // Fixed list, kept in TABLE_TYPE order.
        return result("TABLE_TYPE", Arrays.asList(new Object[] { "SYSTEM TABLE" }, new Object[] { "TABLE" }, new Object[] { "VIEW" }));
    }

    public ResultSet getTables(String catalog, String schemaPattern, String tableNamePattern, String[] types) throws SQLException {
        List<Object[]> rows = select("CatalogName, SchemaName, TableName, TableType, Description", "sys_tables", "TableType, CatalogName, SchemaName, TableName",
                "CatalogName =", catalog, "SchemaName LIKE", schemaPattern, "TableName LIKE", tableNamePattern);
        // Filtered here against TableType, ignoring case; a null types array keeps every row, an
        // empty one keeps none.
        if (types != null)
            rows.removeIf(row -> Arrays.stream(types).noneMatch(type -> type.equalsIgnoreCase(String.valueOf(row[3]))));
        // Only the first five columns come from the query; result pads the remaining five with
        // null.
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
    }

    public ResultSet getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object[] r : select("CatalogName, SchemaName, TableName, ColumnName, DataType, DataTypeName, Length, NumericPrecision, NumericScale, IsNullable, "
                + "Description, Ordinal, IsAutoIncrement, IsGeneratedColumn", "sys_tablecolumns", "CatalogName, SchemaName, TableName, Ordinal",
                "CatalogName =", catalog, "SchemaName LIKE", schemaPattern, "TableName LIKE", tableNamePattern, "ColumnName LIKE", columnNamePattern, "IsHidden =", false)) {
            boolean numeric = numeric(r[4]);
            // Positions must line up with the 24 names below: numeric types report precision as
            // COLUMN_SIZE, others their length, which then also fills CHAR_OCTET_LENGTH; the radix
            // is always 10, and IsNullable feeds both NULLABLE and IS_NULLABLE.
            rows.add(new Object[] { r[0], r[1], r[2], r[3], r[4], r[5], numeric ? r[7] : r[6], null, r[8], 10,
                    truth(r[9]) ? columnNullable : columnNoNulls, r[10], null, null, null, numeric ? null : r[6], r[11], yesNo(r[9]),
                    null, null, null, null, yesNo(r[12]), yesNo(r[13]) });
        }
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,TYPE_NAME,COLUMN_SIZE:i,BUFFER_LENGTH:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,"
                + "NULLABLE:i,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,"
                + "SCOPE_TABLE,SOURCE_DATA_TYPE:s,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
    }

    public ResultSet getPrimaryKeys(String catalog, String schema, String table) throws SQLException {
        // Unlike the pattern lookups, every argument is an exact match, and KEY_SEQ comes from the
        // table rather than being counted.
        return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:s,PK_NAME", select("CatalogName, SchemaName, TableName, ColumnName, KeySeq, KeyName",
                "sys_primarykeys", "ColumnName", "CatalogName =", catalog, "SchemaName =", schema, "TableName =", table));
    }

    /**
     * Reshapes each sys_foreignkeys row from referenced side first to the JDBC order of primary
     * side first, then foreign side.
     */
    private ResultSet keys(String order, Object... conditions) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        Map<List<Object>, Integer> sequence = new HashMap<List<Object>, Integer>();
        for (Object[] r : select("ReferencedCatalogName, ReferencedSchemaName, ReferencedTableName, ReferencedColumnName, CatalogName, SchemaName, TableName, "
                + "ColumnName, ForeignKeyName, PrimaryKeyName", "sys_foreignkeys", order, conditions)) {
            // KEY_SEQ counts rows per foreign catalog, schema, table and key name, starting at 1
            // in the order rows arrive; a two-column key FK_A gets 1 then 2.
            int keySeq = sequence.merge(Arrays.asList(r[4], r[5], r[6], r[8]), 1, Integer::sum);
            // Update and delete rules are always reported as no action and every key as not
            // deferrable.
            rows.add(new Object[] { r[0], r[1], r[2], r[3], r[4], r[5], r[6], r[7], keySeq, importedKeyNoAction, importedKeyNoAction, r[8], r[9],
                    importedKeyNotDeferrable });
        }
        return result(KEY_COLUMNS, rows);
    }

    public ResultSet getImportedKeys(String catalog, String schema, String table) throws SQLException {
        // Filters on the foreign-key side and orders by the table it references.
        return keys("ReferencedCatalogName, ReferencedSchemaName, ReferencedTableName", "CatalogName =", catalog, "SchemaName =", schema, "TableName =", table);
    }

    public ResultSet getExportedKeys(String catalog, String schema, String table) throws SQLException {
        // Filters on the referenced side and orders by the tables that point at it.
        return keys("CatalogName, SchemaName, TableName", "ReferencedCatalogName =", catalog, "ReferencedSchemaName =", schema, "ReferencedTableName =", table);
    }

    public ResultSet getCrossReference(String parentCatalog, String parentSchema, String parentTable, String foreignCatalog, String foreignSchema,
            String foreignTable) throws SQLException {
        // Filters on both sides; any null argument drops just that condition.
        return keys("CatalogName, SchemaName, TableName", "ReferencedCatalogName =", parentCatalog, "ReferencedSchemaName =", parentSchema,
                "ReferencedTableName =", parentTable, "CatalogName =", foreignCatalog, "SchemaName =", foreignSchema, "TableName =", foreignTable);
    }

    public ResultSet getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object[] r : select("CatalogName, SchemaName, ProcedureName, Description, ProcedureType", "sys_procedures", "CatalogName, SchemaName, ProcedureName",
                "CatalogName =", catalog, "SchemaName LIKE", schemaPattern, "ProcedureName LIKE", procedureNamePattern))
            rows.add(new Object[] { r[0], r[1], r[2], null, null, null, r[3], r[4] instanceof Number ? r[4] : procedureResultUnknown, r[2] });
        return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE:s,SPECIFIC_NAME", rows);
    }

    public ResultSet getProcedureColumns(String catalog, String schemaPattern, String procedureNamePattern, String columnNamePattern) throws SQLException {
        List<Object[]> rows = new ArrayList<Object[]>();
        for (Object[] r : select("CatalogName, SchemaName, ProcedureName, ColumnName, Direction, DataType, DataTypeName, Length, NumericPrecision, NumericScale, "
                + "IsNullable, Description, Ordinal", "sys_procedureparameters", "CatalogName, SchemaName, ProcedureName, Ordinal", "CatalogName =", catalog,
                "SchemaName LIKE", schemaPattern, "ProcedureName LIKE", procedureNamePattern, "ColumnName LIKE", columnNamePattern)) {
            boolean numeric = numeric(r[5]);
            // Positions must match the 20 names below: PRECISION is the numeric precision for
            // numeric types and the length otherwise, LENGTH is always the length, and Direction
            // passes through as COLUMN_TYPE.
            rows.add(new Object[] { r[0], r[1], r[2], r[3], r[4], r[5], r[6], numeric ? r[8] : r[7], r[7], r[9], 10,
                    truth(r[10]) ? procedureNullable : procedureNoNulls, r[11], null, null, null, numeric ? null : r[7], r[12], yesNo(r[10]), r[2] });
        }
        return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,COLUMN_NAME,COLUMN_TYPE:s,DATA_TYPE:i,TYPE_NAME,PRECISION:i,LENGTH:i,SCALE:s,RADIX:s,"
                + "NULLABLE:s,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME", rows);
    }

    private static Object[] type(String name, int sqlType, int precision, String quote, int maximumScale) {
        // Eighteen values in getTypeInfo column order; the quote serves as both literal prefix and
        // suffix, and only VARCHAR is case sensitive.
        return new Object[] { name, sqlType, precision, quote, quote, null, typeNullable, sqlType == Types.VARCHAR, typeSearchable,
                false, false, false, name, 0, maximumScale, null, null, 10 };
    }

    public ResultSet getTypeInfo() throws SQLException {
        return result("TYPE_NAME,DATA_TYPE:i,PRECISION:i,LITERAL_PREFIX,LITERAL_SUFFIX,CREATE_PARAMS,NULLABLE:s,CASE_SENSITIVE:b,SEARCHABLE:s,"
                + "UNSIGNED_ATTRIBUTE:b,FIXED_PREC_SCALE:b,AUTO_INCREMENT:b,LOCAL_TYPE_NAME,MINIMUM_SCALE:s,MAXIMUM_SCALE:s,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,"
                + "NUM_PREC_RADIX:i", Arrays.asList(type("BIGINT", Types.BIGINT, 19, null, 0), type("DECIMAL", Types.DECIMAL, 38, null, 38),
                        type("INTEGER", Types.INTEGER, 10, null, 0), type("DOUBLE", Types.DOUBLE, 15, null, 0), type("VARCHAR", Types.VARCHAR, 2000, "'", 0),
                        type("BOOLEAN", Types.BOOLEAN, 1, null, 0), type("DATE", Types.DATE, 10, "'", 0), type("TIME", Types.TIME, 8, "'", 0),
                        type("TIMESTAMP", Types.TIMESTAMP, 23, "'", 3)));
    }

    public ResultSet getIndexInfo(String catalog, String schema, String table, boolean unique, boolean approximate) throws SQLException {
        // Always empty, whatever the arguments, as are the other lookups below that call empty.
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE:b,INDEX_QUALIFIER,INDEX_NAME,TYPE:s,ORDINAL_POSITION:s,COLUMN_NAME,ASC_OR_DESC,"
                + "CARDINALITY:l,PAGES:l,FILTER_CONDITION");
    }

    public ResultSet getFunctions(String catalog, String schemaPattern, String functionNamePattern) throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,REMARKS,FUNCTION_TYPE:s,SPECIFIC_NAME");
    }

    public ResultSet getFunctionColumns(String catalog, String schemaPattern, String functionNamePattern, String columnNamePattern) throws SQLException {
        return empty("FUNCTION_CAT,FUNCTION_SCHEM,FUNCTION_NAME,COLUMN_NAME,COLUMN_TYPE:s,DATA_TYPE:i,TYPE_NAME,PRECISION:i,LENGTH:i,SCALE:s,RADIX:s,"
                + "NULLABLE:s,REMARKS,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SPECIFIC_NAME");
    }

    public ResultSet getUDTs(String catalog, String schemaPattern, String typeNamePattern, int[] types) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,CLASS_NAME,DATA_TYPE:i,REMARKS,BASE_TYPE:s");
    }

    public ResultSet getSuperTypes(String catalog, String schemaPattern, String typeNamePattern) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SUPERTYPE_CAT,SUPERTYPE_SCHEM,SUPERTYPE_NAME");
    }

    public ResultSet getSuperTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,SUPERTABLE_NAME");
    }

    public ResultSet getAttributes(String catalog, String schemaPattern, String typeNamePattern, String attributeNamePattern) throws SQLException {
        return empty("TYPE_CAT,TYPE_SCHEM,TYPE_NAME,ATTR_NAME,DATA_TYPE:i,ATTR_TYPE_NAME,ATTR_SIZE:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,NULLABLE:i,REMARKS,"
                + "ATTR_DEF,SQL_DATA_TYPE:i,SQL_DATETIME_SUB:i,CHAR_OCTET_LENGTH:i,ORDINAL_POSITION:i,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,"
                + "SOURCE_DATA_TYPE:s");
    }

    public ResultSet getVersionColumns(String catalog, String schema, String table) throws SQLException { return empty(ROW_ID_COLUMNS); }

    public ResultSet getBestRowIdentifier(String catalog, String schema, String table, int scope, boolean nullable) throws SQLException {
        return empty(ROW_ID_COLUMNS);
    }

    public ResultSet getColumnPrivileges(String catalog, String schema, String table, String columnNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
    }

    public ResultSet getTablePrivileges(String catalog, String schemaPattern, String tableNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,GRANTOR,GRANTEE,PRIVILEGE,IS_GRANTABLE");
    }

    public ResultSet getPseudoColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern) throws SQLException {
        return empty("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:i,COLUMN_SIZE:i,DECIMAL_DIGITS:i,NUM_PREC_RADIX:i,COLUMN_USAGE,REMARKS,"
                + "CHAR_OCTET_LENGTH:i,IS_NULLABLE");
    }

    public ResultSet getClientInfoProperties() throws SQLException { return empty("NAME,MAX_LEN:i,DEFAULT_VALUE,DESCRIPTION"); }
    public Connection getConnection() { return connection; }

    public String getURL() throws SQLException {
        // With a settings object this is at least the prefix, since ConnectionSettings turns a
        // null string into "".
        return connection.getSettings() == null ? null : ExcelOnlineDriver.URL_PREFIX + connection.getSettings().getConnectionString();
    }

    public String getUserName() { return null; }
    public String getDatabaseProductName() { return "ExcelOnline"; }
    public String getDatabaseProductVersion() { return "1.0"; }
    public String getDriverName() { return "ExcelOnline"; }
    public String getDriverVersion() { return "1.0"; }
    public int getDriverMajorVersion() { return 1; }
    public int getDriverMinorVersion() { return 0; }
    public int getDatabaseMajorVersion() { return 1; }
    public int getDatabaseMinorVersion() { return 0; }
    public int getJDBCMajorVersion() { return 4; }
    public int getJDBCMinorVersion() { return 2; }
    public int getSQLStateType() { return sqlStateSQL; }
    public String getIdentifierQuoteString() { return "\""; }
    public String getSQLKeywords() { return "LIMIT,OFFSET"; }
    public String getNumericFunctions() { return ""; }
    public String getStringFunctions() { return ""; }
    public String getSystemFunctions() { return ""; }
    public String getTimeDateFunctions() { return ""; }
    public String getSearchStringEscape() { return ""; }
    public String getExtraNameCharacters() { return ""; }
    public String getSchemaTerm() { return "schema"; }
    public String getProcedureTerm() { return "procedure"; }
    public String getCatalogTerm() { return "catalog"; }
    public String getCatalogSeparator() { return "."; }
    public RowIdLifetime getRowIdLifetime() { return RowIdLifetime.ROWID_UNSUPPORTED; }
    public int getDefaultTransactionIsolation() { return Connection.TRANSACTION_NONE; }
    public int getResultSetHoldability() { return ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public boolean isReadOnly() throws SQLException { return connection.isReadOnly(); }
    /**
     * Only forward-only, read-only cursors are reported, matching supportsResultSetConcurrency.
     */
    public boolean supportsResultSetType(int type) throws SQLException { return type == ResultSet.TYPE_FORWARD_ONLY; }

    public boolean supportsResultSetConcurrency(int type, int concurrency) throws SQLException {
        return type == ResultSet.TYPE_FORWARD_ONLY && concurrency == ResultSet.CONCUR_READ_ONLY;
    }

    public boolean supportsResultSetHoldability(int holdability) throws SQLException { return holdability == ResultSet.HOLD_CURSORS_OVER_COMMIT; }
    public boolean supportsTransactionIsolationLevel(int level) throws SQLException { return level == Connection.TRANSACTION_NONE; }
    public boolean allProceduresAreCallable() { return true; }
    public boolean allTablesAreSelectable() { return true; }
    public boolean nullsAreSortedLow() { return true; }
    public boolean storesMixedCaseIdentifiers() { return true; }
    public boolean storesMixedCaseQuotedIdentifiers() { return true; }
    public boolean supportsColumnAliasing() { return true; }
    public boolean nullPlusNonNullIsNull() { return true; }
    public boolean supportsTableCorrelationNames() { return true; }
    public boolean supportsGroupBy() { return true; }
    public boolean supportsMultipleResultSets() { return true; }
    public boolean supportsNonNullableColumns() { return true; }
    public boolean supportsMinimumSQLGrammar() { return true; }
    public boolean supportsOuterJoins() { return true; }
    public boolean supportsLimitedOuterJoins() { return true; }
    public boolean isCatalogAtStart() { return true; }
    public boolean supportsSchemasInDataManipulation() { return true; }
    public boolean supportsSchemasInProcedureCalls() { return true; }
    public boolean supportsStoredProcedures() { return true; }
    public boolean supportsBatchUpdates() { return true; }
    public <T> T unwrap(Class<T> iface) throws SQLException { return DriverConnection.unwrap(this, iface); }
    public boolean isWrapperFor(Class<?> iface) throws SQLException { return iface.isInstance(this); }
    public boolean nullsAreSortedHigh() { return false; }
    public boolean nullsAreSortedAtStart() { return false; }
    public boolean nullsAreSortedAtEnd() { return false; }
    public boolean usesLocalFiles() { return false; }
    public boolean usesLocalFilePerTable() { return false; }
    public boolean supportsMixedCaseIdentifiers() { return false; }
    public boolean storesUpperCaseIdentifiers() { return false; }
    public boolean storesLowerCaseIdentifiers() { return false; }
    public boolean supportsMixedCaseQuotedIdentifiers() { return false; }
    public boolean storesUpperCaseQuotedIdentifiers() { return false; }
    public boolean storesLowerCaseQuotedIdentifiers() { return false; }
    public boolean supportsAlterTableWithAddColumn() { return false; }
    public boolean supportsAlterTableWithDropColumn() { return false; }
    public boolean supportsConvert() { return false; }
    public boolean supportsConvert(int fromType, int toType) { return false; }
    public boolean supportsDifferentTableCorrelationNames() { return false; }
    public boolean supportsExpressionsInOrderBy() { return false; }
    public boolean supportsOrderByUnrelated() { return false; }
    public boolean supportsGroupByUnrelated() { return false; }
    public boolean supportsGroupByBeyondSelect() { return false; }
    public boolean supportsLikeEscapeClause() { return false; }
    public boolean supportsMultipleTransactions() { return false; }
    public boolean supportsCoreSQLGrammar() { return false; }
    public boolean supportsExtendedSQLGrammar() { return false; }
    public boolean supportsANSI92EntryLevelSQL() { return false; }
    public boolean supportsANSI92IntermediateSQL() { return false; }
    public boolean supportsANSI92FullSQL() { return false; }
    public boolean supportsIntegrityEnhancementFacility() { return false; }
    public boolean supportsFullOuterJoins() { return false; }
    public boolean supportsSchemasInTableDefinitions() { return false; }
    public boolean supportsSchemasInIndexDefinitions() { return false; }
    public boolean supportsSchemasInPrivilegeDefinitions() { return false; }
    public boolean supportsCatalogsInDataManipulation() { return false; }
    public boolean supportsCatalogsInProcedureCalls() { return false; }
    public boolean supportsCatalogsInTableDefinitions() { return false; }
    public boolean supportsCatalogsInIndexDefinitions() { return false; }
    public boolean supportsCatalogsInPrivilegeDefinitions() { return false; }
    public boolean supportsPositionedDelete() { return false; }
    public boolean supportsPositionedUpdate() { return false; }
    public boolean supportsSelectForUpdate() { return false; }
    public boolean supportsSubqueriesInComparisons() { return false; }
    public boolean supportsSubqueriesInExists() { return false; }
    public boolean supportsSubqueriesInIns() { return false; }
    public boolean supportsSubqueriesInQuantifieds() { return false; }
    public boolean supportsCorrelatedSubqueries() { return false; }
    public boolean supportsUnion() { return false; }
    public boolean supportsUnionAll() { return false; }
    public boolean supportsOpenCursorsAcrossCommit() { return false; }
    public boolean supportsOpenCursorsAcrossRollback() { return false; }
    public boolean supportsOpenStatementsAcrossCommit() { return false; }
    public boolean supportsOpenStatementsAcrossRollback() { return false; }
    /**
     * In JDBC a zero maximum means no limit or an unknown one.
     */
    public int getMaxBinaryLiteralLength() { return 0; }
    public int getMaxCharLiteralLength() { return 0; }
    public int getMaxColumnNameLength() { return 0; }
    public int getMaxColumnsInGroupBy() { return 0; }
    public int getMaxColumnsInIndex() { return 0; }
    public int getMaxColumnsInOrderBy() { return 0; }
    public int getMaxColumnsInSelect() { return 0; }
    public int getMaxColumnsInTable() { return 0; }
    public int getMaxConnections() { return 0; }
    public int getMaxCursorNameLength() { return 0; }
    public int getMaxIndexLength() { return 0; }
    public int getMaxSchemaNameLength() { return 0; }
    public int getMaxProcedureNameLength() { return 0; }
    public int getMaxCatalogNameLength() { return 0; }
    public int getMaxRowSize() { return 0; }
    public boolean doesMaxRowSizeIncludeBlobs() { return false; }
    public int getMaxStatementLength() { return 0; }
    public int getMaxStatements() { return 0; }
    public int getMaxTableNameLength() { return 0; }
    public int getMaxTablesInSelect() { return 0; }
    public int getMaxUserNameLength() { return 0; }
    public boolean supportsTransactions() { return false; }
    public boolean supportsDataDefinitionAndDataManipulationTransactions() { return false; }
    public boolean supportsDataManipulationTransactionsOnly() { return false; }
    public boolean dataDefinitionCausesTransactionCommit() { return false; }
    public boolean dataDefinitionIgnoredInTransactions() { return false; }
    public boolean ownUpdatesAreVisible(int type) { return false; }
    public boolean ownDeletesAreVisible(int type) { return false; }
    public boolean ownInsertsAreVisible(int type) { return false; }
    public boolean othersUpdatesAreVisible(int type) { return false; }
    public boolean othersDeletesAreVisible(int type) { return false; }
    public boolean othersInsertsAreVisible(int type) { return false; }
    public boolean updatesAreDetected(int type) { return false; }
    public boolean deletesAreDetected(int type) { return false; }
    public boolean insertsAreDetected(int type) { return false; }
    public boolean supportsSavepoints() { return false; }
    public boolean supportsNamedParameters() { return false; }
    public boolean supportsMultipleOpenResults() { return false; }
    public boolean supportsGetGeneratedKeys() { return false; }
    public boolean locatorsUpdateCopy() { return false; }
    public boolean supportsStatementPooling() { return false; }
    public boolean supportsStoredFunctionsUsingCallSyntax() { return false; }
    public boolean autoCommitFailureClosesAllResultSets() { return false; }
    public boolean generatedKeyAlwaysReturned() { return false; }
}
