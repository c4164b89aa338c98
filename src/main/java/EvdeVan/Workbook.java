/*
 * Tables are kept in a map keyed by the lower-cased name, so every lookup ignores case; execute
 * either returns the named table's columns and rows when the plan has no INSERT, or appends one
 * row per VALUES row, creating the table and adding columns as new names appear.
 */
package EvdeVan;

import java.math.BigDecimal;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Hashtable;

// The connection's temporary tables, named [Name#TEMP]: INSERT adds rows to them and SELECT reads them.
public class Workbook {
    private final Hashtable<String, Table> tables = new Hashtable<String, Table>();

    public static boolean isTemporary(String name) {
        return name != null && name.toUpperCase().endsWith("#TEMP");
    }

    public Table getTable(String name) {
        return name == null ? null : tables.get(name.toLowerCase());
    }

    /**
     * Replaces any table already stored under the same name, ignoring case, with a new empty one.
     */
    public Table createTable(String name) {
        Table table = new Table(name);
        tables.put(name.toLowerCase(), table);
        return table;
    }

    public Table getTable(TableReference table) {
        return getTable(table.getTableName());
    }

    public ColumnMeta[] getColumns(String name) throws ConnectorException2 {
        Table table = getTable(name);
        if (table == null)
            throw new ConnectorException2("TABLE_NOT_FOUND", "Could not find the temporary table [" + name + "].");
        return table.getColumns().toArray();
    }

    public QueryResult execute(QueryPlan plan, Object[] parameters) throws ConnectorException2 {
        String name = plan.getStatement().getTableName();
        if (plan.getInsert() == null) {
            getColumns(name);
            // The rows are copied into a new list, so inserts made later are not added to the
            // returned result.
            return new QueryResult(getTable(name).getColumns(), new ArrayList<Object[]>(getTable(name).getRows()));
        }
        Table table = getTable(name);
        if (table == null) {
            table = new Table(name);
            tables.put(name.toLowerCase(), table);
        }
        InsertStatement insert = plan.getInsert();
        // One counter runs across all rows, so ? markers take the parameters in order through the
        // whole statement; once they run out, the values are null.
        int parameter = 0;
        for (ColumnList<AbstractRecord> values : insert.getRows()) {
            // Sized to the table's current columns, so columns the INSERT leaves out stay null in
            // this row.
            Object[] row = new Object[table.getColumns().size()];
            for (int i = 0; i < insert.getColumns().size(); i++) {
                String column = insert.getColumns().get(i).getName();
                Object value = null;
                // A value that is neither a literal nor a parameter is stored as null.
                if (values.get(i) instanceof Literal)
                    value = ((Literal) values.get(i)).getLiteral();
                else if (values.get(i) instanceof ParamRef)
                    value = parameter < parameters.length ? parameters[parameter++] : null;
                // An unknown column is added on the fly, as DECIMAL for a BigDecimal and otherwise
                // as VARCHAR of size 2000, and the new row and every stored row are widened by one
                // null slot.
                if (table.findColumn(column) < 0) {
                    table.getColumns().add(new ColumnMeta(column, value instanceof BigDecimal ? Types.DECIMAL : Types.VARCHAR, 2000));
                    row = java.util.Arrays.copyOf(row, table.getColumns().size());
                    for (int r = 0; r < table.getRows().size(); r++)
                        table.getRows().set(r, java.util.Arrays.copyOf(table.getRows().get(r), table.getColumns().size()));
                }
                row[table.findColumn(column)] = value;
            }
            table.getRows().add(row);
        }
        return new QueryResult(insert.getRows().size());
    }
}
