/*
 * Adds a worksheet by POSTing to the workbook's worksheets/add path under the drive URL built from
 * the connection, runs the request with an Excel Online reader, then sets Success to true and
 * pushes.
 */
package EvdeVan;

// AddWorksheet: adds a worksheet named Title (or named by Excel) to the workbook WorkbookId.
public class AddWorksheetOperation implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        ConnectionContext connection = (ConnectionContext) context.getObject("connection");
        Properties2 request = context.createItem();
        ConnectionSetup.configure(context, request);
        String title = context.getValue("Title");
        request.setValue("url", ExcelTableQuery.buildDriveUrl(null, connection, null) + "/items/" + context.getValue("WorkbookId") + "/workbook/worksheets/add");
        request.setValue("requesttype", "post");
        request.setValue("repeatelementxpath", "/json");
        // An empty Title posts an empty object; e.g. Title Q1 posts {"name":"Q1"} with both parts
        // JSON-quoted.
        request.setValue("postdata", StringUtil.isNullOrEmpty(title) ? "{}" : "{" + StringUtil.quoteJson("name", true) + ":" + StringUtil.quoteJson(title, true) + "}");
        new RequestExecutor2(context, request, new ExcelOnlineReader()).execute();
        // Success is set only after execute returns, so a request that throws reports no Success.
        context.setValue("Success", "true");
        context.push();
    }
}
