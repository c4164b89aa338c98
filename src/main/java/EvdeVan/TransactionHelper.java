/*
 * Static helpers that turn auto-commit off, commit or roll back through a SqlConnector, each
 * followed by an optional trace line; begin does not keep the old auto-commit value, so restore
 * must get it from the caller.
 */
package EvdeVan;

import java.sql.SQLException;

public class TransactionHelper {

    public static void begin(SqlConnector connector, boolean traced, String target, TraceLog trace) throws SQLException {
        connector.setAutoCommit(false);
        write(traced, target, trace, "Transaction started.");
    }

    public static void complete(SqlConnector connector, boolean traced, String target, TraceLog trace) throws SQLException {
        // The trace line follows only a successful commit; if commit throws, nothing is logged.
        connector.commit();
        write(traced, target, trace, "Transaction committed.");
    }

    public static void fail(SqlConnector connector, boolean traced, String target, TraceLog trace, Exception error) throws SQLException {
        connector.rollback();
        write(traced, target, trace, "Transaction rolled back: " + StringUtil.getMessage(error));
    }

    public static void restore(SqlConnector connector, boolean autoCommit) throws SQLException {
        connector.setAutoCommit(autoCommit);
    }

    private static void write(boolean traced, String target, TraceLog trace, String text) {
        // Writes only when tracing is on and a log is given, always at level 2; a null target
        // becomes an empty topic.
        if (traced && trace != null)
            trace.write(2, target == null ? "" : target, text);
    }
}
