package EvdeVan;

public class SessionAwareCommand extends ExcelTableQuery implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 executor) throws ConnectorException2 {
        initialize(executor);

        if (useSessions) {
            WorkbookSessionManager sessionManager = new WorkbookSessionManager(executor, request);
            sessionManager.clearAllSessions();
        }
    }

    @Override
    public String getName() {
        return "";
    }
}
