/*
 * Models an INSERT statement: a target table name, plus either literal value rows or a SELECT
 * whose results are inserted. Visiting calls the visitor on the statement first, then on its
 * table.
 */
package EvdeVan;

import java.util.ArrayList;

public final class InsertStatement extends BaseStatement {
    private final ArrayList<ColumnList<AbstractRecord>> rows = new ArrayList<>();
    private SelectStatement source;

    public InsertStatement(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    public ArrayList<ColumnList<AbstractRecord>> getRows() {
        return this.rows;
    }

    public SelectStatement getSource() {
        return this.source;
    }

    public void setSource(QueryExpression source) {
        // A query expression that is not a SelectStatement fails this cast with a
        // ClassCastException.
        this.source = (SelectStatement) source;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
        this.table.accept(visitor);
    }

    @Override
    public Object clone() {
        InsertStatement copy = new InsertStatement(this.connectionInfo);
        copy.copyFrom(this);
        for (ColumnList<AbstractRecord> row : this.rows) {
            ColumnList<AbstractRecord> values = new ColumnList<>();
            for (AbstractRecord value : row)
                values.add((AbstractRecord) value.clone());
            copy.rows.add(values);
        }
        copy.source = this.source == null ? null : (SelectStatement) this.source.clone();
        return copy;
    }
}
