package EvdeVan;

import java.sql.PreparedStatement;
import java.util.List;

// Writes rows into a target table as one JDBC batch; a subclass prepares the statement and binds each row.
public abstract class BatchExecutor {
    protected final SqlConnector connector;
    protected final TraceLog trace;
    protected final int action;

    protected BatchExecutor(SqlConnector connector, TraceLog trace, int action) {
        this.connector = connector;
        this.trace = trace;
        this.action = action;
    }

    public abstract ExecutionResult executeUpsert(QueryResult rows, TableReference table, ColumnMeta[] columns, Integer[] fields, QueryOptions options) throws Exception;

    protected abstract String buildSql(TableReference table, ColumnMeta[] columns, Integer[] fields, QueryOptions options) throws Exception;

    protected abstract PreparedStatement prepareStatement(TableReference table, ColumnMeta[] columns, Integer[] fields, QueryOptions options) throws Exception;

    protected abstract void bindParameters(PreparedStatement statement, Object[] values, int[] sqlTypes) throws Exception;

    // fields: the indexes of the columns written, in the columns and in each row, from the options' offset on
    protected ExecutionResult executeBatch(PreparedStatement statement, QueryResult rows, ColumnMeta[] columns, Integer[] fields, QueryOptions options) throws Exception {
        List<Object[]> all = rows.getRows();
        for (int r = options.offset; r < all.size(); r++) {
            Object[] values = new Object[fields.length];
            int[] sqlTypes = new int[fields.length];
            for (int i = 0; i < fields.length; i++) {
                values[i] = all.get(r)[fields[i]];
                sqlTypes[i] = columns[fields[i]].getSqlType();
            }
            bindParameters(statement, values, sqlTypes);
        }
        ExecutionResult result = new ExecutionResult();
        for (int count : statement.executeBatch())
            result.rowsAffected += Math.max(count, 0);
        return result;
    }
}
