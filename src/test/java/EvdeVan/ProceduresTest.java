package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import licensing.LicenseServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class ProceduresTest extends GraphFixture {
    Connection conn;
    Statement st;

    @BeforeEach
    void open() throws Exception {
        conn = DriverManager.getConnection("jdbc:excelonline:InitiateOAuth=OFF;OAuthAccessToken=t");
        st = conn.createStatement();
    }

    @AfterEach
    void close() throws Exception {
        conn.close();
    }

    @Test
    public void clearingTheMetadataCacheMakesTheNextQueryReload() throws Exception {
        // This is the live metadata cache table, not a copy, so entries the procedure removes
        // vanish from this reference too.
        java.util.Hashtable<String, QueryResult> cache = conn.unwrap(DriverConnection.class).getContext().getMetadataCache();
        st.executeQuery("SELECT TableName FROM sys_tables WHERE TableType = 'VIEW'").close();
        assertTrue(cache.containsKey("sys_tables"));
        // Clearing the 'Procedures' cache type must leave the cached sys_tables listing in place.
        ResultSet rs = st.executeQuery("EXEC SYS_CLEARMETADATACACHE @CacheType = 'Procedures'");
        assertTrue(rs.next() && rs.getBoolean("Success"));
        assertTrue(cache.containsKey("sys_tables"));
        // Clearing a single named entry also drops the sys_tables listing. The procedure accepts
        // arguments written without '@' too.
        st.execute("EXECUTE SYS_CLEARMETADATACACHE Name = 'Drives'");
        assertFalse(cache.containsKey("sys_tables"));
        st.executeQuery("SELECT TableName FROM sys_tables WHERE TableType = 'VIEW'").close();
        assertTrue(cache.containsKey("sys_tables"));
        // With the JDBC call escape, the first positional argument fills the same slot as
        // CacheType; 'All' empties the whole cache.
        try (PreparedStatement call = conn.prepareStatement("{call SYS_CLEARMETADATACACHE(?)}")) {
            call.setString(1, "All");
            call.execute();
        }
        assertTrue(cache.isEmpty());
    }

    @Test
    public void clearingTheMetadataCacheReloadsWorksheetTablesAndColumns() throws Exception {
        String tables = "SELECT TableName FROM sys_tables WHERE TableType = 'TABLE' AND TableName LIKE 'Budget%' ORDER BY TableName";
        String columns = "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Budget.xlsx_Summary' AND Ordinal <= 2 ORDER BY Ordinal";
        assertEquals(List.of("Budget.xlsx_Details", "Budget.xlsx_Summary"), GraphViewsTest.rows(st.executeQuery(tables)));
        assertEquals(List.of("Id", "Item"), GraphViewsTest.rows(st.executeQuery(columns)));
        // The worksheet is added through a second connection, so the first one goes on serving its
        // cached table list until it is told to clear it.
        try (Connection other = DriverManager.getConnection("jdbc:excelonline:InitiateOAuth=OFF;OAuthAccessToken=t")) {
            other.createStatement().execute("EXEC AddWorksheet WorkbookId='01MGBUDGETXLSX00000000001', Title='Notes'");
        }
        // Renaming the first header cell in the fixture data changes the Summary column list
        // without going through the driver.
        String[] header = ((List<String[]>) graph.sheets.get("01MGBUDGETXLSX00000000001").get(0).get("rows")).get(0);
        header[0] = "Label";
        assertEquals(List.of("Budget.xlsx_Details", "Budget.xlsx_Summary"), GraphViewsTest.rows(st.executeQuery(tables)));
        assertEquals(List.of("Id", "Item"), GraphViewsTest.rows(st.executeQuery(columns)));
        // CacheType='Tables' reloads both the table list and the column lists.
        st.execute("EXEC SYS_CLEARMETADATACACHE CacheType='Tables'");
        assertEquals(List.of("Budget.xlsx_Details", "Budget.xlsx_Notes", "Budget.xlsx_Summary"), GraphViewsTest.rows(st.executeQuery(tables)));
        assertEquals(List.of("Id", "Label"), GraphViewsTest.rows(st.executeQuery(columns)));
        header[0] = "Item";
        // Clearing by name reloads just that table's columns, picking up the rename back to
        // "Item".
        st.execute("EXEC SYS_CLEARMETADATACACHE Name='Budget.xlsx_Summary'");
        assertEquals(List.of("Id", "Item"), GraphViewsTest.rows(st.executeQuery(columns)));
    }

    @Test
    public void proceduresCheckTheirArguments() throws Exception {
        assertTrue(assertThrows(SQLException.class, () -> st.execute("EXEC AddWorkbook")).getMessage().contains("Title"));
        // Each of these procedures accepts at most two positional arguments, so a third one is
        // rejected by count.
        assertTrue(assertThrows(SQLException.class, () -> st.execute("CALL SYS_CLEARMETADATACACHE('All', 'x', 'y')")).getMessage().contains("2 parameters"));
        assertTrue(assertThrows(SQLException.class, () -> st.execute("CALL SYS_ACTIVATELICENSE('K', 'f', 'x')")).getMessage().contains("2 parameters"));
        assertTrue(assertThrows(SQLException.class, () -> st.execute("EXEC NoSuchProcedure")).getMessage().contains("NoSuchProcedure"));
    }

    @Test
    public void procedureCallWithoutMetadataHasNoInputs() throws Exception {
        StoredProcedureQuery call = new StoredProcedureQuery();
        call.open(conn.unwrap(DriverConnection.class).getContext(), new SqlParser(null).parse("CALL SYS_CLEARMETADATACACHE('All')"), ParamValues.of(null));
        // Skipping metadata after open leaves the call with no input parameters, even though the
        // SQL passes one.
        call.setSkipMetadata(true);
        assertEquals(0, call.getInputParams().size());
    }

    @Test
    public void licenceServerRefusesActivation() throws Exception {
        LicenseServer server = new LicenseServer(0);
        // The property is read when activation runs and is cleared in finally, so later tests fall
        // back to the default server.
        System.setProperty("EvdeVan.licenseServer", server.getUrl());
        try {
            SQLException e = assertThrows(SQLException.class, () -> st.execute("EXEC SYS_ACTIVATELICENSE @ProductKey = 'K-1', @FileLocation = 'x.lic'"));
            assertTrue(e.getMessage().contains("refused"), e.getMessage());
            // The named-argument EXEC form and the positional CALL form must fail with the same
            // message.
            assertEquals(e.getMessage(), assertThrows(SQLException.class, () -> st.execute("CALL SYS_ACTIVATELICENSE('K-1', 'x.lic')")).getMessage());
        } finally {
            System.clearProperty("EvdeVan.licenseServer");
            server.stop();
        }
    }

    @Test
    public void batchGivesEachResultAndCommitChangesNothing() throws Exception {
        // execute returns true because the first result in the batch is a result set.
        assertTrue(st.execute("SELECT NAME FROM sys_sqlinfo; INSERT INTO [T#TEMP] (A) VALUES (1); COMMIT"));
        assertTrue(st.getResultSet().next());
        assertFalse(st.getMoreResults());
        // The INSERT reports one row, the COMMIT reports zero, and -1 marks the end of the
        // results.
        assertEquals(1, st.getUpdateCount());
        assertFalse(st.getMoreResults());
        assertEquals(0, st.getUpdateCount());
        assertFalse(st.getMoreResults());
        assertEquals(-1, st.getUpdateCount());
        assertEquals(0, st.executeUpdate("ROLLBACK"));
    }
}
