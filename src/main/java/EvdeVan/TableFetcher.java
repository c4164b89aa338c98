package EvdeVan;

import java.util.List;

// Runs a reader on a request within a workbook session and gives back its items.
public class TableFetcher {
    private final ConnectionProperties2 context;
    private final Properties2 request;
    private final ServiceConfig session;
    private final ExcelOnlineReader reader;

    public TableFetcher(ConnectionProperties2 context, Properties2 request, ServiceConfig session, ExcelOnlineReader reader) {
        this.context = context;
        this.request = request;
        this.session = session;
        this.reader = reader;
    }

    /**
     * A new executor is built on every call, so each fetch runs the request again.
     */
    public List<Properties2> fetch() throws ConnectorException2 {
        return new RequestExecutor2(context, request, session, reader).execute();
    }
}
