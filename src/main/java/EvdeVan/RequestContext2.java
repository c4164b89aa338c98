package EvdeVan;

// What a workbook listing needs: the operation, its request and where to look.
public class RequestContext2 {
    public final ConnectionProperties2 context;
    public final Properties2 request;
    public final ConnectionContext connection;
    public final boolean useSearchApi;
    public final TableInfo tableInfo;
    /**
     * These fields are not set by the constructor. They start as null or false and are filled in
     * afterwards.
     */
    public String path;
    public String rootId;
    public String filter;
    public String driveId;
    public String itemId;
    public String workbookId;
    public String workbookName;
    public String folderId;
    public String listId;
    public String siteId;
    public boolean useSiteIds;
    public boolean foldersOnly;

    public RequestContext2(ConnectionProperties2 context, Properties2 request, ConnectionContext connection, boolean useSearchApi, TableInfo tableInfo, String[] options) {
        this.context = context;
        this.request = request;
        this.connection = connection;
        this.useSearchApi = useSearchApi;
        this.tableInfo = tableInfo;
    }
}
