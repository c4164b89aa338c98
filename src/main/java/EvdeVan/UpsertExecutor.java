/*
 * Performs upserts as a JDBC batch. The statement comes from the connector's prepareUpsert, and
 * the batch runs under the connector's lock, between beforeExecute and afterExecute, inside a
 * transaction begun, completed or failed through TransactionHelper. Afterwards the auto-commit
 * mode is restored and the statement closed, and bindParameters queues one set of values per call.
 */
package EvdeVan;

import java.sql.PreparedStatement;

class UpsertExecutor extends BatchExecutor {
  public UpsertExecutor(SqlConnector connector, TraceLog trace, int action) {
        super(connector, trace, action);
    }


    @Override
    public ExecutionResult executeUpsert(QueryResult qr, TableReference ref, ColumnMeta[] row, Integer[] fields, QueryOptions where) throws Exception {
        PreparedStatement st = null;
        ExecutionResult result = null;
        try {
            synchronized (connector.getLock()) {
                st = prepareStatement(ref, row, fields, where);

                // Works on a copy so that a negative offset, such as -1, becomes 0 for the batch
                // while the caller's options keep their value.
                QueryOptions rel = where.copy();
                if (rel.offset < 0) {
                    rel.offset = 0;
                }

                // Saved before the transaction starts so the finally block can restore it whether
                // the batch succeeds or throws.
                boolean autoCommit = connector.getAutoCommit();
                try {
                    TransactionHelper.begin(connector, false, where.target, trace);
                    try {
                        connector.beforeExecute(ref, where);
                        result = executeBatch(st, qr, row, fields, rel);
                    } finally {
                        // Runs even when the batch throws, and always before the transaction is
                        // completed or failed.
                        connector.afterExecute(ref, where);
                    }
                    TransactionHelper.complete(connector, false, where.target, trace);
                } catch (Exception e) {
                    TransactionHelper.fail(connector, true, where.target, trace, e);
                    // After the transaction is failed, the batch's own exception is rethrown to
                    // the caller.
                    throw e;
                } finally {
                    TransactionHelper.restore(connector, autoCommit);
                }
            }
        } finally {
            // st is still null when preparation threw, so there is nothing to close.
            if (st != null) {
                st.close();
            }
        }
        // An empty result is returned when the batch gave none, so callers never receive null.
        if (result == null) {
            result = new ExecutionResult();
        }
        return result;
    }


    /**
     * No SQL text is built; the upsert statement is prepared by the connector.
     *
     * @return Always null.
     */
    @Override
    protected String buildSql(TableReference ref, ColumnMeta[] row, Integer[] fields, QueryOptions where) throws Exception {
        return null;
    }


    @Override
    protected PreparedStatement prepareStatement(TableReference ref, ColumnMeta[] row, Integer[] fields, QueryOptions where) throws Exception {
        if (trace != null) {
            trace.write(4, LogFormat.STATEMENT.apply(connector.getId()),
                           "Preparing upsert statement.");
        }
        return connector.prepareUpsert(ref, row, fields);
    }

    /**
     * Binds the values to the statement and adds it to the batch.
     *
     * @param statement Statement to bind to.
     * @param values Values for the parameters.
     * @param sqlTypes Not used.
     * @throws Exception if unable to bind for some reason.
     */
    @Override
    protected void bindParameters(PreparedStatement statement, Object[] values, int[] sqlTypes)
                throws Exception {
        connector.bindValues(statement, values);
        // addBatch only queues the bound values; they run when the batch is executed.
        statement.addBatch();
    }


}
