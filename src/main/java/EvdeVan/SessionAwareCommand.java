/*
 * Command that initializes from the connection properties and, only when sessions are enabled,
 * closes every stored workbook session through a WorkbookSessionManager.
 */
package EvdeVan;

public class SessionAwareCommand extends ExcelTableQuery implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        initialize(context);

        if (useSessions) {
            WorkbookSessionManager sessionManager = new WorkbookSessionManager(context, request);
            sessionManager.clearAllSessions();
        }
    }

    @Override
    public String getName() {
        return "";
    }
}
