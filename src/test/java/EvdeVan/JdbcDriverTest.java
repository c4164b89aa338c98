package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class JdbcDriverTest extends GraphFixture {
    Connection conn;

    @BeforeEach
    void open() throws Exception {
        // Each test gets its own connection, opened before and closed after it.
        conn = DriverManager.getConnection("jdbc:excelonline:InitiateOAuth=OFF;OAuthAccessToken=t");
    }

    @AfterEach
    void close() throws Exception {
        conn.close();
    }

    static List<String> column(ResultSet rs, String name) throws SQLException {
        List<String> values = new ArrayList<String>();
        while (rs.next())
            values.add(rs.getString(name));
        rs.close();
        return values;
    }

    List<String> query(String sql, String column) throws SQLException {
        try (Statement st = conn.createStatement()) {
            return column(st.executeQuery(sql), column);
        }
    }

    @Test
    public void systemTablesAnswerWithEngineClauses() throws Exception {
        // DESC with LIMIT 2 keeps the last two view names starting with "Wo"; UPPER applies to the
        // output only.
        assertEquals(List.of("WORKSHEETS", "WORKBOOKS"),
                query("SELECT UPPER(TableName) AS Name FROM sys_tables WHERE TableType = 'VIEW' AND TableName LIKE 'Wo%' ORDER BY TableName DESC LIMIT 2", "Name"));
        List<String> types = query("SELECT ColumnName, DataTypeName FROM sys_tablecolumns WHERE TableName = 'Workbooks' ORDER BY Ordinal", "DataTypeName");
        assertEquals("varchar", types.get(0));
        assertTrue(types.contains("bigint") && types.contains("timestamp"), types.toString());
        // GROUP BY SchemaName gives one count per schema, expected as 5 and 6 in this order.
        assertEquals(List.of("5", "6"), query("SELECT COUNT(*) AS N FROM sys_tables GROUP BY SchemaName", "N"));
        assertTrue(query("SELECT * FROM sys_procedures", "ProcedureName").contains("AddWorkbook"));
        // Connection property names are listed in lower case.
        assertTrue(query("SELECT * FROM sys_connection_props WHERE Value IS NOT NULL", "Name").contains("initiateoauth"));
        assertEquals("[CData][ExcelOnline][Drives]", query("SELECT * FROM ASYS_VIEWS", "Id").get(0));
        // sys_tables must hold exactly two table types.
        assertEquals(List.of("2"), query("SELECT COUNT(DISTINCT TableType) AS N FROM sys_tables", "N"));
        assertEquals("[CData][ExcelOnline][Drives][SiteId]", query("SELECT * FROM ASYS_VIEWFOREIGNKEYS", "FromColumnId").get(0));
    }

    // the rows of one parent in an ASYS view, which is only read whole
    List<String> asys(String view, String parentId, String... columns) throws SQLException {
        List<String> rows = new ArrayList<String>();
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery("SELECT * FROM " + view)) {
            while (rs.next()) {
                List<String> row = new ArrayList<String>();
                for (String column : columns)
                    row.add(rs.getString(column));
                // The ASYS views are read whole, so rows are filtered by ParentId here on the
                // client.
                if (parentId.equals(rs.getString("ParentId")))
                    rows.add(String.join("|", row));
            }
        }
        return rows;
    }

    @Test
    public void asysColumnAndParameterViewsComputeTheirCaseColumns() throws Exception {
        // Only Id is the identity and not nullable. The other sheet columns map to their own
        // types.
        assertEquals(List.of("Id|0|1|0|int", "Item|1|0|0|varchar", "Amount|1|0|0|real", "Due|1|0|0|date", "Paid|1|0|0|bool"),
                asys("ASYS_TABLECOLUMNS", "[CData][Personal][Budget.xlsx_Summary]", "ColumnName", "IsNullable", "IsIdentity", "IsDbGenerated", "DataType"));
        // Success is INOUT, the inputs are IN, and parameters come in name order.
        assertEquals(List.of("Success|INOUT", "Title|IN", "WorkbookId|IN"),
                asys("ASYS_PROCEDUREPARAMETERS", "[CData][ExcelOnline][AddWorksheet]", "ParameterName", "Direction"));
    }

    @Test
    public void preparedStatementBindsParameters() throws Exception {
        // setBoolean binds true for comparison against IsRequired. Only Title is required.
        try (PreparedStatement ps = conn.prepareStatement("SELECT ColumnName FROM sys_procedureparameters WHERE ProcedureName = ? AND IsRequired = ?")) {
            ps.setString(1, "AddWorkbook");
            ps.setBoolean(2, true);
            assertEquals(List.of("Title"), column(ps.executeQuery(), "ColumnName"));
        }
    }

    @Test
    public void databaseMetaDataListsFromSystemTables() throws Exception {
        DatabaseMetaData md = conn.getMetaData();
        // The VIEW filter returns exactly the five views in name order.
        assertEquals(List.of("Drives", "Folders", "SharePointSites", "Workbooks", "Worksheets"), column(md.getTables(null, null, "%", new String[] { "VIEW" }), "TABLE_NAME"));
        assertTrue(column(md.getColumns(null, null, "Workbooks", "%"), "COLUMN_NAME").contains("DriveId"));
        assertEquals(List.of("Id", "WorkbookId", "Name", "Position", "Visibility"), column(md.getColumns(null, null, "Worksheets", "%"), "COLUMN_NAME"));
        assertEquals(List.of("Id"), column(md.getPrimaryKeys(null, null, "Workbooks"), "COLUMN_NAME"));
        assertTrue(column(md.getProcedures(null, null, "%"), "PROCEDURE_NAME").contains("AddWorkbook"));
        assertTrue(column(md.getProcedureColumns(null, null, "AddWorkbook", "%"), "COLUMN_NAME").contains("Title"));
    }

    @Test
    public void temporaryTableIsWrittenAndReadBack() throws Exception {
        try (Statement st = conn.createStatement()) {
            // One multi-row VALUES counts both rows. The #TEMP table is read back on the same
            // connection.
            assertEquals(2, st.executeUpdate("INSERT INTO [Budget#TEMP] (Item, Amount, Paid) VALUES ('Rent', 900, true), ('Food', 250, false)"));
            assertEquals(List.of("Food"), column(st.executeQuery("SELECT Item FROM [Budget#TEMP] WHERE Amount < 500"), "Item"));
            assertEquals(List.of("Rent"), column(st.executeQuery("SELECT Item FROM [Budget#TEMP] WHERE Paid = true"), "Item"));
        }
    }

    @Test
    public void badNamesFailWithSqlException() throws Exception {
        // The message must name the unknown identifier.
        assertTrue(assertThrows(SQLException.class, () -> query("SELECT * FROM NoSuchTable", "x")).getMessage().contains("NoSuchTable"));
        assertTrue(assertThrows(SQLException.class, () -> query("SELECT NoSuchColumn FROM sys_tables", "x")).getMessage().contains("NoSuchColumn"));
    }
}
