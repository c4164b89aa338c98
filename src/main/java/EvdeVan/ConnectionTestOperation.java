package EvdeVan;

// Sys_Connect (excelonlineadoTestConnection): reads the drive the connection points at, failing as Graph fails.
public class ConnectionTestOperation extends ExcelTableQuery implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        // Sys_Connect is no worksheet: nothing of the statement is read
        context.setObject("query", null);
        initialize(context);
        this.request.setValue("url", buildItemUrl(getDriveId(this.connection)));
        this.request.setValue("repeatelementxpath", "/json");
        this.request.setValue("requesttype", "get");
        new RequestExecutor2(context, this.request, new ExcelOnlineReader()).execute();
    }
}
