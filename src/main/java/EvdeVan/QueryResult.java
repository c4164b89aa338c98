package EvdeVan;

import java.util.ArrayList;
import java.util.List;

public class QueryResult {
    private ColumnMetaSet columns;
    private List<Object[]> rows;
    private int updateCount = -1;
    private QueryResult next;

    public QueryResult(ColumnMetaSet columns, List<Object[]> rows) {
        this.columns = columns == null ? new ColumnMetaSet() : columns;
        this.rows = rows == null ? new ArrayList<Object[]>() : rows;
    }

    public QueryResult(int updateCount) {
        this(null, null);
        this.updateCount = updateCount;
    }

    public ColumnMetaSet getColumns() {
        return columns;
    }

    public void setColumns(ColumnMetaSet columns) {
        this.columns = columns;
    }

    public List<Object[]> getRows() {
        return rows;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public QueryResult getNext() {
        return next;
    }

    public void setNext(QueryResult next) {
        this.next = next;
    }
}
