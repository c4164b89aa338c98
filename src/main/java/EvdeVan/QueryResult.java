/*
 * A result as column metadata plus rows, or an update count for a statement that returns no rows.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.List;

public class QueryResult {
    private ColumnMetaSet columns;
    private List<Object[]> rows;
    /**
     * -1 means there is no update count, which is the value row results keep.
     */
    private int updateCount = -1;

    public QueryResult(ColumnMetaSet columns, List<Object[]> rows) {
        // Null arguments become empty collections.
        this.columns = columns == null ? new ColumnMetaSet() : columns;
        this.rows = rows == null ? new ArrayList<Object[]>() : rows;
    }

    /**
     * A bare update count with no columns and no rows.
     */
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

    /**
     * Copies each column's metadata into a new ParamMeta in column order; hasDefault is true
     * whenever a default value is set.
     */
    public ParamMeta[] getColumnInfos() {
        ParamMeta[] infos = new ParamMeta[columns.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ParamMeta();
            infos[i].name = columns.get(i).getName();
            infos[i].type = columns.get(i).getSqlType();
            infos[i].length = columns.get(i).getColumnSize();
            infos[i].precision = columns.get(i).getPrecision();
            infos[i].scale = columns.get(i).getScale();
            infos[i].nullable = columns.get(i).isNullable();
            infos[i].hasDefault = columns.get(i).getDefaultValue() != null;
        }
        return infos;
    }

    public QueryResult getNext() throws ConnectorException2 {
        // Always null, so each object holds a single result set.
        return null;
    }
}
