package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import org.junit.jupiter.api.Test;

// Worksheet writes, the workbook procedures, schemas, indexes and sessions, through JDBC against the Graph stand-in.
public class WorksheetWritesTest extends GraphFixture {
    // the cells of a worksheet of Budget.xlsx as the stand-in holds them
    static List<String> sheet(int index) {
        // Each cell row is joined with ";" and trailing semicolons are dropped, so blank trailing
        // cells don't count: ["Item","Amount","",""] gives "Item;Amount".
        return ((List<String[]>) graph.sheets.get("01MGBUDGETXLSX00000000001").get(index).get("rows")).stream().map(r -> String.join(";", r).replaceAll(";+$", "")).toList();
    }

    /**
     * The statement and result set are closed before the rows are returned; the rows take the form
     * GraphViewsTest.rows gives them.
     */
    static List<String> rows(Connection conn, String sql) throws SQLException {
        try (Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return GraphViewsTest.rows(rs);
        }
    }

    @Test
    public void insertUpdateAndDeleteChangeOnlyTheirRowsAndDisconnectClosesTheSession() throws Exception {
        try (Connection conn = connect(""); Statement st = conn.createStatement()) {
            // Ids follow worksheet rows, with row 1 as the header. Row 4 holds nothing, so Id 4 is
            // absent and the insert below lands at Id 6.
            assertEquals(List.of("2|Rent", "3|Travel", "5|Software"), rows(conn, "SELECT Id, Item FROM [Budget.xlsx_Summary]"));
            assertEquals(List.of("Fabrikam|1520.75", "Contoso|88.0"), rows(conn, "SELECT Customer, Total FROM [Sales 2024.xlsx_Orders]"));
            assertEquals(1, st.executeUpdate("INSERT INTO [Budget.xlsx_Summary] (Item, Amount, Due, Paid) VALUES ('Office', 45, '2024-04-01', true)"));
            assertEquals(List.of("Id", "6"), List.of(st.getGeneratedKeys().getMetaData().getColumnName(1), GraphViewsTest.rows(st.getGeneratedKeys()).get(0)));
            assertEquals(1, GraphViewsTest.rows(st.getGeneratedKeys()).size());
            assertEquals(1, st.executeUpdate("UPDATE [Budget.xlsx_Summary] SET Amount = 1300 WHERE Id = 2"));
            // Deleting Id 3 shifts the rows below it up by one: Software moves from 5 to 4 and
            // Office from 6 to 5, as the SELECT further down shows.
            assertEquals(1, st.executeUpdate("DELETE FROM [Budget.xlsx_Summary] WHERE Id = 3"));
            // a range table writes from its first data row to its last row only
            assertEquals(1, st.executeUpdate("UPDATE [Budget.xlsx_Summary#A1:B3] SET Amount = 1300 WHERE Id = 2"));
            // A1:B3 covers data rows 2 and 3 only, so Id 4 lies past the range and is refused.
            assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE [Budget.xlsx_Summary#A1:B3] SET Amount = 7 WHERE Id = 4")).getMessage().contains("ID out of range"));
            assertEquals(List.of("2|Rent|1300.0|2024-01-31|true", "4|Software|89.99|2024-03-01|true", "5|Office|45.0|2024-04-01|true"), rows(conn, "SELECT * FROM [Budget.xlsx_Summary]"));
            // Id 1 is the header row, so it is refused; the next line checks the header is
            // unchanged.
            assertTrue(assertThrows(SQLException.class, () -> st.executeUpdate("UPDATE [Budget.xlsx_Summary] SET Item = 'x' WHERE Id = 1")).getMessage().contains("ID out of range"));
            assertEquals("Item;Amount;Due;Paid", sheet(0).get(0));
            // each workbook read keeps its own session until the disconnect
            assertEquals(2, graph.sessions.size(), graph.sessions.toString());
            assertEquals(List.of(), rows(conn, "SELECT * FROM Sys_Disconnect"));
            assertEquals(List.of(), graph.sessions);
        }
    }

    @Test
    public void preparedInsertAndUpdateWriteTheBoundValues() throws Exception {
        try (Connection conn = connect(""); PreparedStatement insert = conn.prepareStatement("INSERT INTO [Forecast.xlsm_Q2] (Region, Units) VALUES (?, ?)", Statement.RETURN_GENERATED_KEYS);
                PreparedStatement update = conn.prepareStatement("UPDATE [Forecast.xlsm_Q2] SET Units = ? WHERE Id = ?")) {
            insert.setString(1, "West");
            insert.setInt(2, 45);
            assertEquals(1, insert.executeUpdate());
            // The header is row 1 and North is row 2, so West becomes Id 3.
            assertEquals(List.of("3"), GraphViewsTest.rows(insert.getGeneratedKeys()));
            update.setInt(1, 60);
            update.setInt(2, 3);
            assertEquals(1, update.executeUpdate());
            assertEquals(List.of("2|North|140", "3|West|60"), rows(conn, "SELECT Id, Region, Units FROM [Forecast.xlsm_Q2]"));
        }
    }

    @Test
    public void batchesFromATemporaryTableLandEveryRowInChunks() throws Exception {
        // With BatchSize=2, three rows go in two chunks (2 + 1), and LastResultInfo still lists
        // one line per row.
        try (Connection conn = connect("BatchSize=2"); Statement st = conn.createStatement()) {
            st.executeUpdate("INSERT INTO [Details#TEMP] (Account, Owner) VALUES ('4713', 'Ann'), ('4714', 'Bo'), ('4715', 'Cy')");
            assertEquals(3, st.executeUpdate("INSERT INTO [Budget.xlsx_Details] (Account, Owner) SELECT Account, Owner FROM [Details#TEMP]"));
            assertEquals(List.of("4|True|null", "5|True|null", "6|True|null"), rows(conn, "SELECT * FROM [LastResultInfo#TEMP]"));
            assertEquals(List.of("2|Megan", "3|Alex", "4|Ann", "5|Bo", "6|Cy"), rows(conn, "SELECT Id, Owner FROM [Budget.xlsx_Details]"));
            st.executeUpdate("INSERT INTO [Changes#TEMP] (Id, Owner) VALUES (2, 'Meg'), (6, 'Cyd'), (4, 'Bo2')");
            // The Owner values come from Changes#TEMP, not from the SET clause: Id 2 ends as Meg,
            // not ''.
            st.executeUpdate("UPDATE [Budget.xlsx_Details] SET Owner = '' WHERE EXISTS (SELECT Id, Owner FROM [Changes#TEMP])");
            assertEquals(List.of("2|True|null", "6|True|null", "4|True|null"), rows(conn, "SELECT * FROM [LastResultInfo#TEMP]"));
            st.executeUpdate("INSERT INTO [Gone#TEMP] (Id) VALUES (3), (5), (4)");
            assertEquals(3, st.executeUpdate("DELETE FROM [Budget.xlsx_Details] WHERE EXISTS (SELECT Id FROM [Gone#TEMP])"));
            // Rows are deleted from the bottom up (5, 4, 3), so rows still waiting to be deleted
            // keep their Ids.
            assertEquals(List.of("5|true|null", "4|true|null", "3|true|null"), rows(conn, "SELECT * FROM [LastResultInfo#TEMP]"));
            // The old row 6 (Cy, changed to Cyd) moves up to 3 after the three deletes.
            assertEquals(List.of("2|4711|Meg", "3|4715|Cyd"), rows(conn, "SELECT Id, Account, Owner FROM [Budget.xlsx_Details]"));
        }
    }

    @Test
    public void aBatchOfMoreThan32767RowsIsDeleted() throws Exception {
        withGraph(null, Long.MAX_VALUE, other -> {
            try (Connection conn = connect(""); Statement st = conn.createStatement()) {
                // Ids 2 through 32769 make 32768 rows, one more than 32767.
                st.executeUpdate("INSERT INTO [Gone#TEMP] (Id) VALUES " + String.join(", ", java.util.stream.IntStream.rangeClosed(2, 32769).mapToObj(i -> "(" + i + ")").toList()));
                assertEquals(32768, st.executeUpdate("DELETE FROM [Budget.xlsx_Details] WHERE EXISTS (SELECT Id FROM [Gone#TEMP])"));
                assertEquals(List.of(), rows(conn, "SELECT * FROM [Budget.xlsx_Details]"));
            }
        });
    }

    @Test
    public void addWorkbookAndWorksheetChangeTheDrive() throws Exception {
        try (Connection conn = connect("Drive=b!Mg4n-Personal01")) {
            List<String> added = rows(conn, "EXEC AddWorkbook Title='Budget', ParentId='01MGFOLDERREPORTS000000001'");
            assertEquals(1, added.size());
            assertTrue(added.get(0).matches("(?i)true\\|https://contoso-my.sharepoint.com/personal/megan_contoso/Documents/Reports/Budget.xlsx"), added.get(0));
            List<String> workbooks = rows(conn, "SELECT Id, Name FROM Workbooks WHERE Name = 'Budget.xlsx'");
            assertEquals(2, workbooks.size());
            // The seeded Budget.xlsx has an Id starting with 01MGBUDGET, so the other match is the
            // new workbook.
            String id = workbooks.stream().filter(w -> !w.startsWith("01MGBUDGET")).findFirst().get().split("\\|")[0];
            // Lowercased because boolean results come back as both True and true.
            assertEquals(List.of("true"), rows(conn, "EXEC AddWorksheet WorkbookId='" + id + "', Title='Plan'").stream().map(String::toLowerCase).toList());
            // A new workbook already starts with Sheet1.
            assertEquals(List.of("Sheet1", "Plan"), rows(conn, "SELECT Name FROM Worksheets WHERE WorkbookId = '" + id + "'"));
            assertEquals(1, GraphViewsTest.rows(conn.getMetaData().getTables(null, "Personal", "Budget.xlsx_Plan", null)).size());
        }
    }

    @Test
    public void addWorkbookWithoutDriveCreatesItInTheSchemasDrive() throws Exception {
        try (Connection conn = connect("")) {
            // Without Drive=, the workbook is created at the root of the schema's drive.
            assertEquals(List.of("true|https://contoso-my.sharepoint.com/personal/megan_contoso/Documents/Q3.xlsx"), rows(conn, "EXEC Personal.AddWorkbook Title='Q3'"));
            assertEquals(List.of("Q3.xlsx"), rows(conn, "SELECT Name FROM Workbooks WHERE Name = 'Q3.xlsx'"));
        }
    }

    @Test
    public void createSchemaWritesAParsingScriptAndSysIndexesNamesTheKey() throws Exception {
        Path file = Files.createTempFile("summary", ".rsd");
        try (Connection conn = connect("")) {
            assertEquals(List.of("Success|null"), rows(conn, "EXEC CreateSchema TableName='Budget.xlsx_Summary', FileName='" + file + "'"));
            // The written file is parsed back to check the columns it declares.
            RsbScriptParser parser = new RsbScriptParser("SUMMARY.RSD", null);
            parser.parseScript(null, "SUMMARY.RSD", Files.readString(file), null, null);
            ColumnMetaSet columns = ConnectionContext.columnsOf(InfoDirective.of(parser), new TableInfo("CData", "Personal", "Budget.xlsx_Summary", "TABLE", false));
            assertEquals(List.of("Id:INTEGER:true", "Item:VARCHAR:false", "Amount:DOUBLE:false", "Due:DATE:false", "Paid:BOOLEAN:false"),
                    java.util.Arrays.stream(columns.toArray()).map(c -> c.getName() + ":" + c.getTypeName() + ":" + c.isKey()).toList());
            // The real name of Amount is its column letter.
            assertEquals("B", columns.getColumn("Amount").getProperty("other:realname"));
            // Without FileName, the script comes back in the result row.
            assertTrue(rows(conn, "EXEC CreateSchema TableName='Budget.xlsx_Summary'").get(0).contains("<rsb:script method=\"POST\"><rsb:push op=\"excelonlineadoInsert\" /></rsb:script>"));
            assertEquals(List.of("PrimaryKey|Id|Personal|Budget.xlsx_Summary|true"), rows(conn, "SELECT IndexName, ColumnName, SchemaName, TableName, IsPrimary FROM Sys_Indexes WHERE TableName = 'Budget.xlsx_Summary'"));
        } finally {
            // The temporary file is removed even when an assertion fails.
            Files.delete(file);
        }
    }
}
