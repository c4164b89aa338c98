package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// Worksheet tables read through JDBC from the Graph stand-in: listing, columns and rows.
public class WorksheetTablesTest extends GraphFixture {
    /**
     * Each entry is "SchemaName|TableName", sorted by table name.
     */
    static List<String> tables(String properties) throws Exception {
        return GraphViewsTest.rows(properties, "SELECT SchemaName, TableName FROM sys_tables WHERE TableType = 'TABLE' ORDER BY TableName");
    }

    @Test
    public void everyWorksheetIsATable() throws Exception {
        try (Connection conn = connect("")) {
            List<String> names = new ArrayList<String>();
            try (ResultSet rs = conn.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) {
                while (rs.next())
                    names.add(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
            }
            // By default a table is named workbook name, '_' and sheet name, in the schema of the
            // drive.
            assertEquals(List.of("Personal.Budget.xlsx_Details", "Personal.Budget.xlsx_Summary", "Personal.Forecast.xlsm_Q1", "Personal.Forecast.xlsm_Q2",
                    "Personal.Sales 2024.xlsx_Orders", "Personal.Sales 2024.xlsx_Returns"), names);
        }
        // SeparatorCharacter replaces the '_' between workbook and sheet, and Workbook=Fore* keeps
        // only matching workbooks.
        assertEquals(List.of("Personal|Forecast.xlsm#Q1", "Personal|Forecast.xlsm#Q2"), tables("SeparatorCharacter=#;Workbook=Fore*;MaxThreads=1"));
        // UseSimpleNames turns spaces and dots into '_'. "Budget.xlsx" has no 'a', so *a* drops
        // it. The defined Orders table is listed beside the sheets.
        assertEquals(List.of("Personal|Forecast_xlsm_Q1", "Personal|Forecast_xlsm_Q2", "Personal|Orders", "Personal|Sales_2024_xlsx_Orders", "Personal|Sales_2024_xlsx_Returns"),
                tables("UseSimpleNames=true;Workbook=*a*;DefineTables=Orders=[Sales 2024.xlsx_Orders]"));
    }

    @Test
    public void eachLibraryListsOnlyItsOwnWorkbooks() throws Exception {
        assertEquals(List.of("Documents|Ledger.xlsx_Accounts", "Documents|Ledger.xlsx_Entries"), tables(sharePoint));
        // a schema-qualified name is looked up in that library only
        assertEquals(List.of("2|4000|250|2024-01-02|true"), rows(sharePoint, "SELECT * FROM Documents.[Ledger.xlsx_Entries]"));
        // Documents_1 names no library here, so the lookup fails instead of falling back.
        SQLException e = assertThrows(SQLException.class, () -> rows(sharePoint, "SELECT * FROM Documents_1.[Ledger.xlsx_Entries]"));
        assertTrue(e.getMessage().contains("Could not find the table"), e.getMessage());
    }

    @Test
    public void aWorkbookGivenByIdOrShareUrlListsOnlyItsSheets() throws Exception {
        List<String> budget = List.of("Personal|Budget.xlsx_Details", "Personal|Budget.xlsx_Summary");
        // A workbook id, a share URL and WorkbookID all select the same workbook.
        assertEquals(budget, tables("Workbook=01MGBUDGETXLSX00000000001"));
        assertEquals(budget, tables("Workbook=https://contoso-my.sharepoint.com/personal/megan_contoso/Documents/Budget.xlsx"));
        assertEquals(budget, tables("WorkbookID=01MGBUDGETXLSX00000000001"));
        // with SharePoint libraries, the drives that do not hold the workbook list none of its sheets
        assertEquals(List.of("Documents|Ledger.xlsx_Accounts", "Documents|Ledger.xlsx_Entries"), tables(sharePoint + "WorkbookID=01FNLEDGERXLSX00000000005"));
        assertEquals(List.of("2|4000|250|2024-01-02|true"), rows(sharePoint + "Workbook=01FNLEDGERXLSX00000000005", "SELECT * FROM [Ledger.xlsx_Entries]"));
        // An unknown workbook id lists no tables rather than failing.
        assertEquals(List.of(), tables("Workbook=01NOSUCHWORKBOOK000000000"));
    }

    static List<String> columns(String properties, String table) throws Exception {
        List<String> columns = new ArrayList<String>();
        // The schema is fixed to Personal. Entries are "COLUMN_NAME:TYPE_NAME".
        try (Connection conn = connect(properties); ResultSet rs = conn.getMetaData().getColumns(null, "Personal", table, "%")) {
            while (rs.next())
                columns.add(rs.getString("COLUMN_NAME") + ":" + rs.getString("TYPE_NAME"));
        }
        return columns;
    }

    @Test
    public void columnsComeFromTheHeaderRowTypedByTheDetectionScheme() throws Exception {
        // Id is the added row-number key. With the default scan, Amount is a double.
        assertEquals(List.of("Id:integer", "Item:varchar", "Amount:double", "Due:date", "Paid:boolean"), columns("", "Budget.xlsx_Summary"));
        // With the shallower scan Amount is an integer, so the fractional 310.5 on sheet row 3
        // falls outside the scanned rows.
        assertEquals(List.of("Id:integer", "Item:varchar", "Amount:integer", "Due:date", "Paid:boolean"), columns("RowScanDepth=2", "Budget.xlsx_Summary"));
        // With no detection every sheet column is varchar, but the row-number key stays integer.
        assertEquals(List.of("Id:integer", "Item:varchar", "Amount:varchar", "Due:varchar", "Paid:varchar"), columns("TypeDetectionScheme=None", "Budget.xlsx_Summary"));
        assertEquals(List.of("Id:integer", "Item:varchar", "Amount:decimal", "Due:date", "Paid:boolean"),
                columns("TypeDetectionScheme=ColumnFormat;ValueRenderOption=UnformattedValue", "Budget.xlsx_Summary"));
        assertEquals(List.of("Id:integer", "Customer:varchar", "Total:double", "Ordered:date", "Shipped:boolean"), columns("DefineTables=Orders=[Sales 2024.xlsx_Orders]", "Orders"));
        // Without a header row, columns are named by their letters, and PrimaryKeyIdentifier
        // renames the key column.
        assertEquals(List.of("RowNo:integer", "A:varchar", "B:varchar", "C:varchar", "D:varchar"), columns("Header=false;PrimaryKeyIdentifier=RowNo", "Budget.xlsx_Details"));
        // without IncludePrimaryKey the key column is hidden: not listed and not in *
        assertEquals(List.of("Item:varchar", "Amount:double", "Due:date", "Paid:boolean"), columns("IncludePrimaryKey=false", "Budget.xlsx_Summary"));
        assertEquals(List.of("Rent|1200.0|2024-01-31|true", "Travel|310.5|2024-02-15|false", "Software|89.99|2024-03-01|true"),
                rows("IncludePrimaryKey=false", "SELECT * FROM [Budget.xlsx_Summary]"));
    }

    @Test
    public void anEmptyWorksheetLeavesTheOtherTablesColumnsReadable() throws Exception {
        withGraph(null, Long.MAX_VALUE, fresh -> {
            try (Connection conn = connect("")) {
                conn.createStatement().execute("EXEC AddWorksheet WorkbookId='01MGBUDGETXLSX00000000001', Title='Notes'");
                // Ordinal starts at 1: Ordinal <= 3 yields three columns.
                assertEquals(List.of("Id", "Name", "CreatedByName"), rows("", "SELECT ColumnName FROM sys_tablecolumns WHERE TableName = 'Workbooks' AND Ordinal <= 3 ORDER BY Ordinal"));
                // the all-tables listings pass over the empty sheet, whose own SELECT keeps its error
                assertTrue(rows("", "SELECT TableName FROM sys_tablecolumns").contains("Budget.xlsx_Summary"));
                assertTrue(JdbcDriverTest.column(conn.getMetaData().getColumns(null, null, "%", null), "TABLE_NAME").contains("Budget.xlsx_Details"));
                // The empty sheet still fails on its own SELECT with this exact message.
                SQLException e = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM [Budget.xlsx_Notes]"));
                assertEquals("No columns exist on this worksheet.", e.getMessage());
                assertEquals(List.of("Id:integer", "Item:varchar", "Amount:double", "Due:date", "Paid:boolean"), columns("", "Budget.xlsx_Summary"));
                assertEquals(List.of("Id"), JdbcDriverTest.column(conn.getMetaData().getPrimaryKeys(null, "Personal", "Budget.xlsx_Summary"), "COLUMN_NAME"));
            }
        });
    }

    @Test
    public void aLargeWorkbookIsReadInASession() throws Exception {
        // The file line's size field, 20000000, makes this workbook large enough to be read in a
        // session.
        withGraph("host|https://c.sharepoint.com|https://c-my.sharepoint.com\nuser|u1|Megan|m@c.example|m\n"
                + "drive|b!D|personal|OneDrive|u1|d|2024-01-01T00:00:00Z|Documents\nfile|b!D|F1|root|Large.xlsx|20000000|2024-01-01T00:00:00Z\n"
                + "sheet|F1|S1|Data|Visible\nrow|Name;Count\nrow|a;1\n", Long.MAX_VALUE, large -> {
            assertEquals(List.of("Id:integer", "Name:varchar", "Count:integer"), columns("", "Large.xlsx_Data"));
            // Every column read reuses one session id, and none is left in the fixture's session
            // list afterwards.
            assertEquals(List.of("session-F1-0"), large.sessionRequests.stream().distinct().toList());
            assertEquals(List.of(), large.sessions);
            // the rows are read in the session too: more requests carry it than for the columns alone
            int columnReads = large.sessionRequests.size();
            assertEquals(List.of("2|a|1"), rows("", "SELECT * FROM [Large.xlsx_Data]"));
            assertTrue(large.sessionRequests.size() > 2 * columnReads, large.sessionRequests.toString());
            // a session that Graph lost (400 InvalidSession) is dropped, and the statement runs again in a new one
            try (Connection conn = connect(""); java.sql.Statement st = conn.createStatement()) {
                st.executeQuery("SELECT * FROM [Large.xlsx_Data]").close();
                // Clearing the list makes the fixture forget the open session, so the next query
                // meets a lost session.
                large.sessions.clear();
                assertEquals(List.of("2|a|1"), GraphViewsTest.rows(st.executeQuery("SELECT * FROM [Large.xlsx_Data]")));
            }
            // With sessions off, no new session id appears.
            assertEquals(List.of("Id:integer", "Name:varchar", "Count:integer"), columns("UseSessions=false", "Large.xlsx_Data"));
            assertEquals(List.of("session-F1-0"), large.sessionRequests.stream().distinct().toList());
        });
    }

    @Test
    public void aFailedWorksheetFetchFailsTheListing() throws Exception {
        // Broken.xlsx has no sheet lines, so fetching its worksheets fails.
        withGraph("host|https://c.sharepoint.com|https://c-my.sharepoint.com\nuser|u1|Megan|m@c.example|m\n"
                + "drive|b!D|personal|OneDrive|u1|d|2024-01-01T00:00:00Z|Documents\nfile|b!D|F1|root|Broken.xlsx|10|2024-01-01T00:00:00Z\n"
                + "file|b!D|F2|root|Good.xlsx|10|2024-01-01T00:00:00Z\nsheet|F2|S1|Data|Visible\nrow|A;B\n", Long.MAX_VALUE, broken -> {
            // The 10-second limit turns a hang of the single-thread listing into a test failure.
            SQLException e = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(SQLException.class, () -> tables("MaxThreads=1")));
            assertTrue(e.getMessage().contains("Not Found"), e.getMessage());
        });
    }

    static List<String> rows(String properties, String sql) throws Exception {
        return GraphViewsTest.rows(properties, sql);
    }

    @Test
    public void selectReadsTheSheetRowsTypedWithTheirRowNumberAsId() throws Exception {
        // Id is the sheet row number: row 1 is the header and the empty row 4 is skipped, giving
        // 2, 3, 5.
        List<String> summary = List.of("2|Rent|1200.0|2024-01-31|true", "3|Travel|310.5|2024-02-15|false", "5|Software|89.99|2024-03-01|true");
        assertEquals(summary, rows("", "SELECT * FROM [Budget.xlsx_Summary]"));
        try (Connection conn = connect(""); ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM [Budget.xlsx_Summary] WHERE Id = 2")) {
            assertTrue(rs.next());
            // The Java types per column are Integer, String, Double, java.sql.Date and Boolean.
            assertEquals(List.of(Integer.class, String.class, Double.class, java.sql.Date.class, Boolean.class),
                    List.of(rs.getObject(1).getClass(), rs.getObject(2).getClass(), rs.getObject(3).getClass(), rs.getObject(4).getClass(), rs.getObject(5).getClass()));
            assertFalse(rs.next());
        }
        assertEquals(List.of("5"), rows("", "SELECT Id FROM [Budget.xlsx_Summary] WHERE Item = 'Software'"));
        assertEquals(List.of("5|89.99", "3|310.5"), rows("", "SELECT Id, Amount FROM [Budget.xlsx_Summary] ORDER BY Amount LIMIT 2"));
        // ShowEmptyRows adds row 4, and pages of 2 rows return the same set.
        assertEquals(List.of("2", "3", "4", "5"), rows("ShowEmptyRows=true;PageSize=2", "SELECT Id FROM [Budget.xlsx_Summary]"));
        assertEquals(List.of("2|1200.0"), rows("ShowEmptyRows=true", "SELECT Id, Amount FROM [Budget.xlsx_Summary] WHERE Item = 'Rent'"));
        // The empty row's null Due sorts last in descending order, even with one-row pages.
        assertEquals(List.of("5|89.99", "3|310.5", "2|1200.0", "4|null"), rows("ShowEmptyRows=true;UsePagination=true;PageSize=1", "SELECT Id, Amount FROM [Budget.xlsx_Summary] ORDER BY Due DESC"));
    }

    @Test
    public void rangesHeadersAndValueOptionsShapeTheRows() throws Exception {
        // Without a header, sheet row 1 becomes data with Id 1.
        List<String> details = List.of("1|Account|Owner", "2|4711|Megan", "3|4712|Alex");
        assertEquals(details, rows("Header=false", "SELECT Id, A, B FROM [Budget.xlsx_Details]"));
        assertEquals(details, rows("Header=false;UsePagination=true;PageSize=1", "SELECT Id, A, B FROM [Budget.xlsx_Details]"));
        List<String> part = List.of("2|Rent|1200.0", "3|Travel|310.5");
        // Sheet column A holds Item, so A1:B3 gives Item and Amount for rows 2 and 3. In a defined
        // table the range follows '!'.
        assertEquals(part, rows("DefineTables=Part=[Budget.xlsx_Summary!A1:B3]", "SELECT * FROM Part"));
        assertEquals(List.of("2|1200.0|2024-01-31", "3|310.5|2024-02-15"), rows("", "SELECT * FROM [Budget.xlsx_Summary#B1:C3]"));
        assertEquals(List.of("2|1200.0|2024-01-31", "3|310.5|2024-02-15"), rows("UsePagination=true;PageSize=1", "SELECT * FROM [Budget.xlsx_Summary#B1:C3]"));
        // the range's first row is its header, the empty row 4 is skipped
        assertEquals(List.of("3|310.5", "5|89.99"), rows("", "SELECT Id, [1200] FROM [Budget.xlsx_Summary#B2:C5]"));
        // Any cell whose text is listed in NullValues reads as null, in any column.
        assertEquals(List.of("2|Rent|1200.0", "3|null|310.5", "5|Software|null"), rows("NullValues=Travel,89.99", "SELECT Id, Item, Amount FROM [Budget.xlsx_Summary]"));
        assertEquals(List.of("2|2024-01-31", "3|2024-02-15", "5|2024-03-01"),
                rows("TypeDetectionScheme=ColumnFormat;ValueRenderOption=UnformattedValue", "SELECT Id, Due FROM [Budget.xlsx_Summary]"));
        // Unformatted, the Due cell comes back as the number 45322.0 instead of a date.
        assertEquals(List.of("2|45322.0"), rows("ValueRenderOption=UnformattedValue", "SELECT Id, Due FROM [Budget.xlsx_Summary] WHERE Id = 2"));
    }

    @Test
    public void usePaginationReadsRangePagesHalvingThemWhenThePayloadIsTooLarge() throws Exception {
        List<String> ids = List.of("2|Rent", "3|Travel", "5|Software");
        String sql = "SELECT Id, Item FROM [Budget.xlsx_Summary]";
        // PageSize=-1: pages as large as the payload allows; the row numbers start again with each query
        assertEquals(ids, rows("UsePagination=true;PageSize=-1", sql));
        // The same query again gives the same ids, because numbering restarts per query.
        assertEquals(ids, rows("UsePagination=true;PageSize=-1", sql));
        assertEquals(List.of("2", "3", "4", "5"), rows("UsePagination=true;PageSize=-1;ShowEmptyRows=true", "SELECT Id FROM [Budget.xlsx_Summary]"));
        withGraph(null, 8, limited -> {
            assertEquals(List.of("2|Rent", "3|Travel", "5|Software"), rows("UsePagination=true;PageSize=4;RowScanDepth=1", sql));
            // PageSize=-1 reads the whole range: refused, the statement runs again with the halved page that was kept
            assertEquals(ids, rows("UsePagination=true;PageSize=-1;RowScanDepth=1", sql));
            // With the limit lowered further, halving the pages cannot get under it, and the
            // payload error reaches the caller within the timeout.
            limited.cellLimit = 7;
            SQLException e = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(SQLException.class, () -> rows("UsePagination=true;PageSize=4;RowScanDepth=1", sql)));
            assertTrue(e.getMessage().contains("ResponsePayloadSizeLimitExceeded"), e.getMessage());
        });
    }

    @Test
    public void slotGridKeepsEveryTypeSlotOfARowApart() {
        SlotGrid grid = new SlotGrid(2);
        TypeHandler other = new TypeHandler() {
        };
        TypeHandler binary = new TypeHandler() {
        };
        // Different rows with negative type codes must keep separate handlers.
        grid.put(0, -99, other);
        grid.put(1, -2, binary);
        assertSame(other, grid.get(0, -99));
        assertSame(binary, grid.get(1, -2));
    }
}
