package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Worksheet writes, the workbook procedures, schemas, indexes and sessions, through JDBC against the Graph stand-in.
public class WorksheetWritesTest {
    static GraphStandIn graph;

    @BeforeAll
    static void start() throws Exception {
        graph = GraphStandIn.start(0, Paths.get("stubs/graph-data.txt"));
        System.setProperty("excelonline.graph.url", graph.getUrl());
        System.setProperty("excelonline.login.url", graph.getUrl());
    }

    @AfterAll
    static void stop() {
        graph.stop();
        System.clearProperty("excelonline.graph.url");
        System.clearProperty("excelonline.login.url");
    }

    static Connection connect(String properties) throws SQLException {
        return DriverManager.getConnection("jdbc:excelonline:InitiateOAuth=OFF;OAuthAccessToken=token;" + properties);
    }

    static List<String> rows(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return GraphViewsTest.rows(rs);
        }
    }

    @Test
    public void addWorkbookAndWorksheetChangeTheDrive() throws Exception {
        try (Connection conn = connect("Drive=b!Mg4n-Personal01")) {
            List<String> added = rows(conn, "EXEC AddWorkbook Title='Budget', ParentId='01MGFOLDERREPORTS000000001'");
            assertEquals(1, added.size());
            assertTrue(added.get(0).matches("(?i)true\\|https://contoso-my.sharepoint.com/personal/megan_contoso/Documents/Reports/Budget.xlsx"), added.get(0));
            List<String> workbooks = rows(conn, "SELECT Id, Name FROM Workbooks WHERE Name = 'Budget.xlsx'");
            assertEquals(2, workbooks.size());
            String id = workbooks.stream().filter(w -> !w.startsWith("01MGBUDGET")).findFirst().get().split("\\|")[0];
            assertEquals(List.of("true"), rows(conn, "EXEC AddWorksheet WorkbookId='" + id + "', Title='Plan'").stream().map(String::toLowerCase).toList());
            assertEquals(List.of("Sheet1", "Plan"), rows(conn, "SELECT Name FROM Worksheets WHERE WorkbookId = '" + id + "'"));
        }
    }

    @Test
    public void createSchemaWritesAParsingScriptAndSysIndexesNamesTheKey() throws Exception {
        Path file = Files.createTempFile("workbooks", ".rsd");
        try (Connection conn = connect("")) {
            assertEquals(List.of("Success|null"), rows(conn, "EXEC CreateSchema TableName='Workbooks', FileName='" + file + "'"));
            RsbScriptParser parser = new RsbScriptParser("WORKBOOKS.RSD", null);
            parser.parseScript(null, "WORKBOOKS.RSD", Files.readString(file), null, null);
            ColumnMetaSet columns = ConnectionContext.columnsOf(InfoDirective.of(parser), new TableInfo("CData", "ExcelOnline", "Workbooks", "VIEW", false));
            assertEquals("Id", columns.get(0).getName());
            assertTrue(columns.get(0).isKey());
            assertEquals(java.sql.Types.TIMESTAMP, columns.getColumn("CreatedDateTime").getSqlType());
            assertEquals("createdBy/user/id", columns.getColumn("CreatedById").getProperty("other:realname"));
            assertTrue(rows(conn, "EXEC CreateSchema TableName='Workbooks'").get(0).contains("<rsb:script method=\"GET\"><rsb:push op=\"excelonlineadoSelect\" /></rsb:script>"));
            assertEquals(List.of("PrimaryKey|Id|Workbooks|true"), rows(conn, "SELECT IndexName, ColumnName, TableName, IsPrimary FROM Sys_Indexes WHERE TableName = 'Workbooks'"));
        } finally {
            Files.delete(file);
        }
    }
}
