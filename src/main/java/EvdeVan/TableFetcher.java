package EvdeVan;

import java.util.List;

// Runs a reader on a request within a workbook session and gives back its items.
public class TableFetcher {
    private final ConnectionProperties2 params;
    private final Properties2 request;
    private final ServiceConfig session;
    private final ExcelOnlineReader reader;

    public TableFetcher(ConnectionProperties2 params, Properties2 request, ServiceConfig session, ExcelOnlineReader reader) {
        this.params = params;
        this.request = request;
        this.session = session;
        this.reader = reader;
    }

    public List<Properties2> fetch() throws ConnectorException2 {
        return new RequestExecutor2(params, request, session, reader).execute();
    }
}
