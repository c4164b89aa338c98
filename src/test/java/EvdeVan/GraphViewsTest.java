package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

// The drive views read through JDBC from the Graph stand-in on a free local port.
public class GraphViewsTest extends GraphFixture {
    /**
     * Columns are joined with "|". A SQL NULL shows as "null", because StringBuilder appends a
     * null String that way.
     */
    static List<String> rows(String properties, String sql) throws SQLException {
        try (Connection conn = connect(properties);
                Statement st = conn.createStatement(); ResultSet rs = st.executeQuery(sql)) {
            return rows(rs);
        }
    }

    static List<String> rows(ResultSet rs) throws SQLException {
        List<String> rows = new ArrayList<String>();
        while (rs.next()) {
            StringBuilder row = new StringBuilder();
            for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
                row.append(i > 1 ? "|" : "").append(rs.getString(i));
            rows.add(row.toString());
        }
        return rows;
    }

    @Test
    public void drivesAreSchemasBesideTheStaticOne() throws Exception {
        try (Connection conn = connect("")) {
            // getSchemas rows are schema|catalog. Without a SharePoint URL only the static schema
            // and the personal drive are listed.
            assertEquals(List.of("ExcelOnline|CData", "Personal|CData"), rows(conn.getMetaData().getSchemas()));
        }
        // With SharePoint, the drive names become schemas. The expected list holds both Documents
        // and Documents_1.
        assertEquals(List.of("Documents", "Documents_1", "ExcelOnline"), rows(sharePoint, "SELECT SchemaName FROM sys_schemas ORDER BY SchemaName"));
    }

    @Test
    public void drivesViewFiltersByIdAndSite() throws Exception {
        // Without SharePoint only the personal drive is listed, and its SiteId is NULL.
        assertEquals(List.of("b!Mg4n-Personal01|OneDrive|null"), rows("", "SELECT Id, Name, SiteId FROM Drives"));
        assertEquals(List.of("Archived documents"), rows("", "SELECT Description FROM Drives WHERE Id = 'b!Fin4nce-Docs0002'"));
        // The User property must still yield the same single drive.
        assertEquals(List.of("b!Mg4n-Personal01|OneDrive"), rows("User=megan@contoso.example", "SELECT Id, Name FROM Drives"));
        assertEquals(List.of("b!Port4l-Shared001|Shared Documents|https://contoso.sharepoint.com/Shared%20Documents"),
                rows(sharePoint, "SELECT Id, Name, WebUrl FROM Drives WHERE SiteId = '127.0.0.1,root-100,root-web'"));
        // Id equality and a LIKE on SiteId must both apply.
        assertEquals(List.of("Documents|b!Fin4nce-Docs0002-list"), rows(sharePoint, "SELECT Name, ListId FROM Drives WHERE Id = 'b!Fin4nce-Docs0002' AND SiteId LIKE '%finance%'"));
    }

    @Test
    public void workbooksViewSearchesOrWalksTheFolders() throws Exception {
        List<String> expected = List.of("Budget.xlsx|24576", "Forecast.xlsm|31744", "Sales 2024.xlsx|18210");
        // Both the search API and the folder walk must return the same three workbooks with their
        // sizes.
        assertEquals(expected, rows("", "SELECT Name, Size FROM Workbooks ORDER BY Name"));
        assertEquals(expected, rows("UseSearchAPI=false", "SELECT Name, Size FROM Workbooks ORDER BY Name"));
        // Filtering by DriveId reaches a drive that the default listing does not include.
        assertEquals(List.of("Ledger.xlsx|b!Fin4nce-Docs0001|Megan Bowen"), rows("", "SELECT Name, DriveId, CreatedByName FROM Workbooks WHERE DriveId = 'b!Fin4nce-Docs0001'"));
        // an application's SharePoint workbooks are those of one drive, which has to be named
        SQLException noDrive = assertThrows(SQLException.class, () -> rows("AuthScheme=AzureServicePrincipal;" + sharePoint, "SELECT Name FROM Workbooks"));
        assertTrue(noDrive.getMessage().contains("must point to a single drive"), noDrive.getMessage());
    }

    @Test
    public void worksheetsViewTakesTheWorkbookFromWhereOrAShareUrl() throws Exception {
        List<String> expected = List.of("Summary|01MGBUDGETXLSX00000000001|0|Visible", "Details|01MGBUDGETXLSX00000000001|1|Hidden");
        assertEquals(expected, rows("", "SELECT Name, WorkbookId, Position, Visibility FROM Worksheets WHERE WorkbookId = '01MGBUDGETXLSX00000000001' ORDER BY Position"));
        String share = "https://contoso-my.sharepoint.com/personal/megan_contoso/Documents/Budget.xlsx";
        // A share URL and a bare id in the Workbook property must both resolve to the same
        // workbook as the WHERE form.
        assertEquals(expected, rows("Workbook=" + share, "SELECT Name, WorkbookId, Position, Visibility FROM Worksheets ORDER BY Position"));
        assertEquals(expected, rows("Workbook=01MGBUDGETXLSX00000000001", "SELECT Name, WorkbookId, Position, Visibility FROM Worksheets ORDER BY Position"));
    }

    @Test
    public void worksheetsViewTakesTheWorkbookFromABoundParameter() throws Exception {
        try (Connection conn = connect("");
                PreparedStatement ps = conn.prepareStatement("SELECT Name FROM Worksheets WHERE WorkbookId = ? ORDER BY Position")) {
            ps.setString(1, "01MGBUDGETXLSX00000000001");
            assertEquals(List.of("Summary", "Details"), rows(ps.executeQuery()));
        }
    }

    @Test
    public void driveGivenAsWebUrlIsResolved() throws Exception {
        // The drive is given as a web URL with a trailing slash and must resolve to its drive id.
        assertEquals(List.of("Ledger.xlsx"), rows(sharePoint + "Drive=https://contoso.sharepoint.com/sites/Finance/Shared%20Documents/", "SELECT Name FROM Workbooks"));
    }

    @Test
    public void foldersViewWalksTheDrive() throws Exception {
        // ParentPath is the drive-relative path of the parent. The root's children show
        // "/drive/root:".
        assertEquals(List.of("2024|Reports|/drive/root:/Reports", "Reports|root|/drive/root:"), rows("", "SELECT Name, ParentName, ParentPath FROM Folders ORDER BY Name"));
        assertEquals(List.of("Ledgers|b!Fin4nce-Docs0001"), rows("", "SELECT Name, DriveId FROM Folders WHERE DriveId = 'b!Fin4nce-Docs0001'"));
    }

    @Test
    public void sharePointSitesArePagedByDocId() throws Exception {
        // PageSize=2 with three sites forces a second page. All three must come back in DocId
        // order.
        assertEquals(List.of("100|Contoso Portal", "101|Finance Team", "102|Audit Workspace"), rows(sharePoint + "PageSize=2", "SELECT DocId, Title FROM SharePointSites"));
        assertEquals(List.of("101|Finance Team"), rows(sharePoint, "SELECT DocId, Title FROM SharePointSites WHERE Title = 'Finance Team'"));
    }

    @Test
    public void connectionErrorsAreReported() throws Exception {
        // On success Sys_Connect returns no rows.
        assertTrue(rows("", "SELECT * FROM Sys_Connect").isEmpty());
        // Without OAuthAccessToken this must fail by the first query at the latest.
        SQLException noToken = assertThrows(SQLException.class, () -> DriverManager.getConnection("jdbc:excelonline:InitiateOAuth=OFF").createStatement().executeQuery("SELECT * FROM Drives"));
        assertTrue(noToken.getMessage().contains("Missing OAuth access token"), noToken.getMessage());
        SQLException notFound = assertThrows(SQLException.class, () -> rows("", "SELECT * FROM Worksheets WHERE WorkbookId = 'NOPE'"));
        assertTrue(notFound.getMessage().contains("Invalid Id or Not Found"), notFound.getMessage());
        // Nothing is expected to listen on port 1. The message must carry the underlying
        // ConnectException name.
        SQLException unreachable = assertThrows(SQLException.class, () -> rows("SharepointURL=http://127.0.0.1:1/sites/Finance;SharepointAccessToken=sp;", "SELECT * FROM SharePointSites"));
        assertTrue(unreachable.getMessage().contains("ConnectException"), unreachable.getMessage());
    }
}
