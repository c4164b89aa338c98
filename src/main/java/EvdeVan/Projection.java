/*
 * A SELECT with a column list and a table. Its clone builds a new instance on the same connection
 * info and copies all state across through copyFrom.
 */
package EvdeVan;

public final class Projection extends SelectStatement {

    public Projection(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    public Projection(ColumnList<ColumnEntry> columns, TableReference table, ConnectionInfo connectionInfo) {
        super(connectionInfo);
        setColumns(columns);
        setTable(table);
    }

    @Override
    public Object clone() {
        Projection copy = new Projection(this.connectionInfo);
        copy.copyFrom(this);
        return copy;
    }
}
