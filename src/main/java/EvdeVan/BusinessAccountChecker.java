package EvdeVan;

// A work or school account, known by the type of the drive the connection points at; a personal Microsoft account has a personal drive and no SharePoint.
public class BusinessAccountChecker {
    private final ConnectionProperties2 context;
    private final Properties2 request;

    public BusinessAccountChecker(ConnectionProperties2 context, Properties2 request) {
        this.context = context;
        this.request = request;
    }

    public boolean isPersonalAccount() throws ConnectorException2 {
        ConnectionContext connection = (ConnectionContext) context.getObject("connection");
        Object driveType = connection.getPropertyStore().get("DriveType");
        // Asked once per connection and then kept in the property store, so later checks send no
        // request.
        if (driveType == null) {
            // A fresh item, so the settings below change driveRequest and not the caller's
            // request.
            Properties2 driveRequest = context.createItem();
            StringUtil.copyProperties(request, driveRequest, false);
            driveRequest.setValue("url", ExcelTableQuery.buildDriveUrl(ExcelTableQuery.getDriveId(connection), connection, null));
            driveRequest.setValue("repeatelementxpath", "/json");
            driveRequest.setValue("requesttype", "get");
            // The copied element path and name are dropped for this call.
            driveRequest.removeValue("elementpath");
            driveRequest.removeValue("elementname");
            driveType = new RequestExecutor2(context, driveRequest, new ExcelOnlineReader()).execute().get(0).getValue("driveType");
            // Stored as text. A null type becomes "null" and is not looked up again.
            connection.getPropertyStore().put("DriveType", new StringValue(String.valueOf(driveType)));
        }
        // The comparison ignores case.
        return StringUtil.equalsIgnoreCase(String.valueOf(driveType), "personal");
    }
}
