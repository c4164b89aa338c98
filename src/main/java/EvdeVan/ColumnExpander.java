package EvdeVan;

public class ColumnExpander {
    // Replaces a lone * by the table's columns.
    public static QueryPlan expand(QueryPlan plan, QueryCommandBase command) throws Exception {
        SelectStatement select = plan.getSelect();
        // Only a lone * on one table with no join is expanded. Anything else returns the same plan
        // object.
        if (select.getColumns().size() != 1 || !(select.getColumns().get(0) instanceof AllColumnsSelector) || select.getTable().hasJoin())
            return plan;
        TableReference table = select.getTable();
        ColumnList<ColumnEntry> columns = new ColumnList<ColumnEntry>();
        for (ColumnMeta column : command.getExecutor().getColumns(table.getSchemaName(), table.getCatalogName(), table.getTableName(), null))
            if (!column.isHidden())
                columns.add(new ColumnRef(column.getName()));
        // The select is cloned so the given plan keeps its *. Hidden columns are left out.
        SelectStatement copy = (SelectStatement) select.clone();
        copy.setColumns(columns);
        return new QueryPlan(plan.getName(), copy, plan.getQueryType());
    }
}
