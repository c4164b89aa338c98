/*
 * Assembles a QueryResult in builder style: withRowCount and withColumns return the builder for
 * chaining, and build picks the result's shape.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class ResultBuilder {
    private ColumnMetaSet columns;
    private List<Object[]> rows;
    /**
     * -1 stays the row count when withRowCount is never called.
     */
    private int rowCount = -1;

    public ResultBuilder(ConnectionContext connection, Object options) {
    }

    public ResultBuilder withRowCount(int rowCount) {
        this.rowCount = rowCount;
        return this;
    }

    public ResultBuilder withColumns(ColumnMeta[] columns, Vector<Vector> rows) {
        this.columns = new ColumnMetaSet(columns);
        this.rows = new ArrayList<Object[]>();
        for (Vector row : rows)
            this.rows.add(row.toArray());
        return this;
    }

    public QueryResult build() {
        // Without columns the result carries only the count; with them, it holds the rows and
        // takes the count as its update count.
        if (columns == null)
            return new QueryResult(rowCount);
        QueryResult result = new QueryResult(columns, rows);
        result.setUpdateCount(rowCount);
        return result;
    }
}
