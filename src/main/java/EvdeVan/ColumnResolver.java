package EvdeVan;

import java.util.Hashtable;

public class ColumnResolver {
    private final ConnectionContext connection;
    private final Hashtable columnsByTable;
    private ColumnMetaSet columns;
    private SelectStatement select;

    public ColumnResolver(ConnectionContext connection, Hashtable columnsByTable) {
        this.connection = connection;
        this.columnsByTable = columnsByTable;
    }

    // In a query on one table, a column that the table does not have and that names no output column is an error.
    public void resolve(QueryPlan plan) throws Exception {
        select = plan.getSelect();
        // Joins are skipped, and so is any case where columnsByTable holds other than exactly one
        // table.
        if (select == null || select.getTable() == null || select.getTable().hasJoin() || columnsByTable.size() != 1)
            return;
        columns = (ColumnMetaSet) columnsByTable.get(select.getTable().getTableName());
        // With no known columns for the table there is nothing to check against.
        if (columns == null || columns.isEmpty())
            return;
        for (ColumnEntry column : select.getColumns())
            check(column);
        // The WHERE is checked after the select list. A null WHERE matches no branch and passes.
        check(select.getWhere());
    }

    private void check(Object node) throws ConnectorException2 {
        if (node instanceof LogicalCondition) {
            check(((LogicalCondition) node).getLeft());
            check(((LogicalCondition) node).getRight());
        } else if (node instanceof BinaryCondition) {
            check(((BinaryCondition) node).getLeft());
            check(((BinaryCondition) node).getRight());
        } else if (node instanceof SelectList) {
            for (AbstractRecord item : ((SelectList) node).getItems())
                check(item);
        } else if (node instanceof JoinExpression) {
            check(((JoinExpression) node).getValue().getLeft());
            check(((JoinExpression) node).getValue().getRight());
        } else if (node instanceof ColumnRef && !(node instanceof AllColumnsSelector) && columns.indexOf(((ColumnRef) node).getName()) < 0) {
            String name = ((ColumnRef) node).getName();
            // An output alias counts as a known name, compared ignoring case, so a WHERE on an
            // alias passes.
            for (ColumnEntry output : select.getColumns()) {
                if (StringUtil.equalsIgnoreCase(output.getAlias(), name))
                    return;
            }
            throw new ConnectorException2("COLUMN_NOT_FOUND", "Column [" + name + "] not found in table [" + select.getTable().getTableName() + "].");
        }
    }
}
