package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Needs a running PostgreSQL server at PG and the UCanAccess driver for Access files made in a
 * temporary folder.
 */
class CopyTargetsTest {
    // the PostgreSQL server that .ci/run starts, with its role and database evdevan
    static final String PG = System.getProperty("evdevan.pg", "localhost:5432");

    @TempDir
    Path dir;

    static Connection postgres() throws SQLException {
        return DriverManager.getConnection("jdbc:postgresql://" + PG + "/evdevan", "evdevan", "evdevan");
    }

    /**
     * Each row becomes "first=second" from the first two columns; a SQL NULL shows as "null".
     */
    static List<String> rows(Connection connection, String sql) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet rs = statement.executeQuery(sql)) {
            while (rs.next())
                rows.add(rs.getString(1) + "=" + rs.getString(2));
        }
        return rows;
    }

    AccessDialect openAccess(String file) throws Exception {
        AccessDialect access = new AccessDialect(new DialectContext("access", null));
        HashMap<String, String> props = new HashMap<>();
        props.put("Driver", "{Microsoft Access Driver (*.mdb, *.accdb)}");
        props.put("DBQ", file);
        access.open(props);
        return access;
    }

    @Test
    void accessListsCopiesAndMerges() throws Exception {
        String file = dir.resolve("shop.accdb").toString();
        // newdatabaseversion makes UCanAccess create the file, so the tables start in a new, empty
        // database.
        try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + file + ";newdatabaseversion=V2010");
                Statement s = c.createStatement()) {
            s.execute("CREATE TABLE Items (Id LONG NOT NULL PRIMARY KEY, Name VARCHAR(50))");
            // The table name holds a space, so SQL and TableReference both need the brackets;
            // getTableName returns it without them.
            s.execute("CREATE TABLE [Copy Parts] (Id LONG, Name VARCHAR(50))");
            s.execute("INSERT INTO Items VALUES (1, 'old')");
            s.execute("INSERT INTO [Copy Parts] VALUES (1, 'new')");
            s.execute("INSERT INTO [Copy Parts] VALUES (2, 'added')");
        }
        AccessDialect access = openAccess(file);
        // The dialect reports one fixed catalog and schema; any other schema name gives an empty
        // array.
        assertEquals("CData", access.getCatalogs2()[0].getName());
        assertEquals("Access", access.getSchemas2("CData")[0].getName());
        assertEquals(0, access.getSchemas2("Other").length);
        List<String> tables = new ArrayList<>();
        for (TableInfo table : access.getTables2("CData", "Access", null, true))
            tables.add(table.getName());
        tables.sort(null);
        assertEquals(Arrays.asList("Copy Parts", "Items"), tables);
        ColumnMeta[] columns = access.getColumns2("CData", "Access", "Items", null);
        assertEquals("Id", columns[0].getName());
        assertTrue(columns[0].isKey());
        assertEquals("Name", columns[1].getName());
        assertFalse(columns[1].isKey());
        assertEquals("SELECT @@Identity AS [Id]", access.getLastInsertIdQuery(null, "Items", "Id", null));

        // Merging keys on Items.Id: row 1 takes Name "new" and row 2 is added, as the final check
        // shows.
        access.mergeTable(TableReference.newBuilder("[Copy Parts]").build(), TableReference.newBuilder("Items").build(), new ReplicationOptions());
        access.executeCommand(new SqlCommand(new QueryPlan("INSERT INTO Items VALUES (?, ?)", null, QueryType.UNKNOWN), 1), new Object[] { 3, "third" }, 0);
        // the copy drops [Copy Parts] and makes it anew, empty, with the columns of Items
        TableReference copy = access.copyTable(TableReference.newBuilder("Items").build(), TableReference.newBuilder("[Copy Parts]").build(), true, new ReplicationOptions());
        assertEquals("Copy Parts", copy.getTableName());
        assertEquals(2, access.getColumns2(null, null, "Copy Parts", null).length);
        // The dialect is closed before the file is read again through a separate connection.
        access.close();
        try (Connection c = DriverManager.getConnection("jdbc:ucanaccess://" + file)) {
            assertEquals(Arrays.asList("1=new", "2=added", "3=third"), rows(c, "SELECT Id, Name FROM Items ORDER BY Id"));
            assertEquals(Arrays.asList(), rows(c, "SELECT Id, Name FROM [Copy Parts]"));
        }
    }

    @Test
    void accessConnectionStringAndValues() throws Exception {
        AccessDialect access = new AccessDialect(new DialectContext("access", null));
        HashMap<String, String> props = new HashMap<>();
        props.put("Driver", "{Microsoft Access Driver (*.mdb)}");
        // Without DBQ, and later without Driver, building fails with a message naming the missing
        // part.
        ConnectorException2 noDbq = assertThrows(ConnectorException2.class, () -> access.buildConnectionString(props));
        assertTrue(noDbq.getMessage().contains("DBQ"));
        props.put("DBQ", "C:\\data\\shop.mdb");
        // After the "jdbc:odbc:" prefix each part is written as key=value followed by ';';
        // getProperties parses it back.
        assertEquals("jdbc:odbc:Driver={Microsoft Access Driver (*.mdb)};DBQ=C:\\data\\shop.mdb;", access.buildConnectionString(props));
        assertEquals("C:\\data\\shop.mdb", access.getProperties(access.buildConnectionString(props)).get("DBQ"));
        props.remove("Driver");
        ConnectorException2 noDriver = assertThrows(ConnectorException2.class, () -> access.buildConnectionString(props));
        assertTrue(noDriver.getMessage().contains("driver"));

        assertEquals(Types.DECIMAL, access.mapSqlType(Types.NUMERIC));
        assertEquals(Types.BOOLEAN, access.mapSqlType(Types.BIT));
        assertEquals(Types.VARCHAR, access.mapSqlType(Types.VARCHAR));
        assertEquals(16, access.getTypeInfo().size());
        Timestamp early = Timestamp.valueOf("1700-05-01 00:00:00");
        // The same early timestamp throws with 0 as the last argument but becomes null with 1; a
        // later one passes through unchanged.
        assertThrows(DataConversionException.class, () -> access.convertValue(early, Types.TIMESTAMP, 0));
        assertNull(access.convertValue(early, Types.TIMESTAMP, 1));
        Timestamp later = Timestamp.valueOf("1800-05-01 00:00:00");
        assertEquals(later, access.convertValue(later, Types.TIMESTAMP, 0));
    }

    @Test
    void alloyDbDriverIsLoadedChildFirstAndQueriesPostgres() throws Exception {
        // The folder or jar holding the AlloyDB driver class, used as the driver's class path.
        String classes = Paths.get(cdata.jdbc.alloydb.AlloyDBDriver.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
        AlloyDbConnector connector = new AlloyDbConnector(new ConnectorSettings(classes));
        assertTrue(AlloyDbConnector.isAlloyDbDriver(connector.getDriverClass()));
        // The driver's class comes from a ChildFirstClassLoader, so its own classes are found
        // before the parent loader's.
        assertInstanceOf(ChildFirstClassLoader.class, connector.loadDriver(null, null, null).newDriver(classes).getClass().getClassLoader());
        String[] hostPort = PG.split(":");
        HashMap<String, String> options = new HashMap<>();
        options.put("User", "evdevan");
        options.put("Password", "evdevan");
        try (Connection c = connector.connect("jdbc:alloydb:Server=" + hostPort[0] + ";Port=" + hostPort[1] + ";Database=evdevan;", options)) {
            // One row "evdevan=3" shows the login user and that the query ran on the server.
            assertEquals(Arrays.asList("evdevan=3"), rows(c, "SELECT current_user, 1 + 2"));
        }
    }

    @Test
    void driversRecogniseTheirNamesAndGiveTheirSettings() {
        assertTrue(SybaseDialect.isSybaseUrl("jdbc:sybase:Tds:host"));
        SybaseDialect sybase = new SybaseDialect(new DialectInfo());
        // An unsigned int exceeds INTEGER's signed range, so it maps to BIGINT.
        assertEquals(Types.BIGINT, sybase.getSqlType("unsigned int"));
        assertEquals(Types.INTEGER, sybase.getSqlType("INTEGER"));
        assertTrue(CsvDriver.isCsvSource("cdata.jdbc.csv.CSVDriver"));
        assertFalse(CsvDriver.isCsvSource("csvx"));
        DialectCapabilities csv = new CsvDriver(new MetadataInspector()).getCapabilities();
        assertTrue(csv.enabled);
        assertArrayEquals(new String[] { "CREATE", "DROP", "ALTER", "INSERT", "BULKINSERT" }, csv.statementTypes);
        assertEquals("cdata.jdbc.db2.DB2Driver", ((DriverDescriptor) new Db2Driver().newInstance()).getDriverClassName());
        assertTrue(ParquetConnection.isParquetDriver("jdbc:parquet:"));
        assertTrue(new ParquetConnection(new ConnectionSettings("", null)).getConnectionInfo().streaming);
        assertTrue(AvroConnectionConfig.isAvroDriverUrl("AVRO"));
        assertTrue(new AvroConnectionConfig(new ConnectionInfo()).createConfig().enabled);
        assertTrue(AccessDialect.isAccessDriver("sun.jdbc.odbc.JdbcOdbcDriver"));
        assertTrue(AccessDialect.isAccessDriver("{Microsoft Access Driver (*.mdb, *.accdb)}"));
        assertFalse(AccessDialect.isAccessDriver("org.sqlite.JDBC"));
    }

    /**
     * id is rebuilt as a key column through key(); name is not a key.
     */
    static final ColumnMeta[] ITEM_COLUMNS = { key(new ColumnMeta("id", Types.INTEGER, 10)), new ColumnMeta("name", Types.VARCHAR, 20) };

    static ColumnMeta key(ColumnMeta column) {
        // Only name and type carry over from the given column; every other argument is fixed.
        return new ColumnMeta(0, "", "", "", column.getName(), column.getSqlType(), 10, 10, 0, 0, true, false, false, false, false, true, false, null, null, null);
    }

    static ExecutionResult upsert(Connection c, Object[]... rows) throws Exception {
        UpsertExecutor executor = new UpsertExecutor(new SqlConnector("pg", c), null, 0);
        // Values are written to v_sch.upsert_items by column positions 0 and 1.
        return executor.executeUpsert(new QueryResult(new ColumnMetaSet(ITEM_COLUMNS), new ArrayList<>(Arrays.asList(rows))),
                TableReference.builderWith("v_sch", null, "upsert_items").build(), ITEM_COLUMNS, new Integer[] { 0, 1 }, new QueryOptions(false));
    }

    @Test
    void upsertBatchLandsAndAFailingBatchChangesNothing() throws Exception {
        try (Connection c = postgres(); Statement s = c.createStatement()) {
            s.execute("CREATE SCHEMA IF NOT EXISTS v_sch");
            s.execute("DROP TABLE IF EXISTS v_sch.upsert_items");
            s.execute("CREATE TABLE v_sch.upsert_items (id INTEGER PRIMARY KEY, name VARCHAR(20) NOT NULL)");
            s.execute("INSERT INTO v_sch.upsert_items VALUES (1, 'old')");
            // Row 1 is updated and row 2 inserted, so two rows are affected.
            assertEquals(2, upsert(c, new Object[] { 1, "new" }, new Object[] { 2, "added" }).rowsAffected);
            assertEquals(Arrays.asList("1=new", "2=added"), rows(c, "SELECT id, name FROM v_sch.upsert_items ORDER BY id"));
            // Auto-commit must be back on after the batch.
            assertTrue(c.getAutoCommit());

            // Row 3 is valid but row 1 with a null name breaks NOT NULL; the whole batch is rolled
            // back, so row 3 is absent and auto-commit is restored.
            assertThrows(SQLException.class, () -> upsert(c, new Object[] { 3, "three" }, new Object[] { 1, null }));
            assertTrue(c.getAutoCommit());
            assertEquals(Arrays.asList("1=new", "2=added"), rows(c, "SELECT id, name FROM v_sch.upsert_items ORDER BY id"));
        }
    }

    @Test
    void primaryKeyClause() throws Exception {
        PrimaryKeyClauseBuilder builder = new PrimaryKeyClauseBuilder(new Dialect("[%s]", "?"));
        builder.setTable(TableReference.newBuilder("Orders").build());
        ColumnList<ColumnSpec> columns = new ColumnList<>();
        for (String name : new String[] { "id", "name", "line" }) {
            ColumnSpec column = new ColumnSpec(name);
            column.isKey = !name.equals("name");
            columns.add(column);
        }
        String clause = builder.buildPrimaryKey(columns);
        // The first 8 hex digits come from the hash code of table name, '_' and key list; %08x
        // prints a negative int as its 32-bit two's complement, always 8 digits. The second group
        // is only checked as 8 hex digits.
        String hash = String.format("%08x", "Orders_[id], [line]".hashCode());
        assertTrue(clause.matches("CONSTRAINT pk_" + hash + "_[0-9a-f]{8} PRIMARY KEY\\(\\[id\\], \\[line\\]\\)"), clause);
        columns.forEach(column -> column.isKey = false);
        // With no key column the builder returns null, not an empty clause.
        assertNull(builder.buildPrimaryKey(columns));
    }

    @Test
    void upsertCommandBatchModeAndInsertSql() throws Exception {
        UpsertCommand command = new UpsertCommand();
        ConnectionContext connection = new ConnectionContext("test", "");
        command.open(connection, new SqlParser(null).parse("UPSERT INTO Sheet1 (a, b) VALUES (1, 2), (3, 4)"));
        command.checkKeys = false;
        command.prepareCommand();
        command.onPrepared();
        assertEquals("UPSERT", command.getOption(8));
        BaseStatement statement = command.plan.getStatement();
        assertEquals(2, command.getBatchMode(null, statement));
        // The BatchOperationMode setting changes the batch mode reported for the same statement.
        connection.setOption(new ConnectionOption(Setting.BatchOperationMode, "General"));
        assertEquals(3, command.getBatchMode(null, statement));
        assertEquals("INSERT INTO [Sheet1] ([a], [b]) SELECT [a], [b] FROM [Sheet1]", command.buildInsertSql(statement.getColumns(), null));
        UpsertCommand bracketed = new UpsertCommand();
        // Inside brackets a closing bracket is written "]]"; the column "Net [EUR]" keeps that
        // quoting in the generated SQL.
        bracketed.open(connection, new SqlParser(null).parse("UPSERT INTO Sheet1 ([Net [EUR]]], b) VALUES (1, 2)"));
        bracketed.checkKeys = false;
        bracketed.prepareCommand();
        assertEquals("INSERT INTO [Sheet1] ([Net [EUR]]], [b]) SELECT [Net [EUR]]], [b] FROM [Sheet1]",
                bracketed.buildInsertSql(bracketed.plan.getStatement().getColumns(), null));
    }
}
