package EvdeVan;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

// The last link of the chain: reads a table by running its script, a system table through the metadata driver,
// and a temporary table from the connection's workbook.
public class MetadataExecutor extends RequestExecutor {
    public MetadataExecutor(ConnectionContext connection, RequestExecutor next) {
        super(connection, next);
    }

    @Override
    public QueryResult execute(RequestContext prepared, Object statementContext, int schemaRefreshDelay) throws Exception {
        QueryPlan plan = prepared.getPlan();
        String table = plan.getStatement().getTableName();
        if (Workbook.isTemporary(table))
            return connection.getWorkbook().execute(plan, prepared.getParameters());
        XmlBuilder input = new XmlBuilder();
        if (plan.getSelect() != null) {
            List<ParamRef> refs = new ArrayList<ParamRef>();
            StatementUtil.collect(plan.getSelect(), refs);
            // the inputs and the script's operation read the values of the WHERE, so a ? there gives the value bound to it
            plan.getSelect().setWhere((Condition) StatementUtil.bind(plan.getSelect().getWhere(), refs, prepared.getParameters()));
        }
        if (BasicExecutor.isSystemTable(table)) {
            // only the columns of the tables that the WHERE names are read, and such rows are not cached as the whole system table
            addInputs(plan.getSelect().getWhere(), true, input);
            QueryPlan.attach(plan, "TableName", input.getValue("TableName", false));
            MetadataDriver driver = new MetadataDriver(input.getValue("TableName", false) == null);
            driver.open(connection, plan);
            driver.executeQuery();
            return driver.fetchRows();
        }
        TableInfo info = connection.getTableInfo(null, null, table);
        if (plan.getSelect() != null)
            addInputs(plan.getSelect().getWhere(), false, input);
        ColumnMetaSet columns = new ColumnMetaSet(getColumns(null, null, table, null));
        List<Object[]> rows = new ArrayList<Object[]>();
        // a system table's script is no worksheet: the statement is not handed to it
        for (XmlBuilder item : connection.runScript(info.getProperty("script"), "GET", input, "SYSTEM TABLE".equals(info.getType()) ? null : plan)) {
            Object[] row = new Object[columns.size()];
            for (int i = 0; i < row.length; i++) {
                String value = item.getValue(columns.get(i).getName(), false);
                // a mirrored column gives back the value its WHERE equality asked for
                if (value == null && "true".equalsIgnoreCase(columns.get(i).getProperty("other:mirror")))
                    value = input.getValue(columns.get(i).getName(), false);
                row[i] = ConnectionContext.toValue(value, columns.get(i).getSqlType());
            }
            rows.add(row);
        }
        return new QueryResult(columns, rows);
    }

    // A procedure runs its script; a name with no script is no procedure.
    @Override
    public QueryResult execute(RequestContext prepared, ParamValues parameters, QueryOptions options) throws Exception {
        String name = ((TableReference) prepared.getParams().getParamMap().get("SpName")).getTableName();
        if (!SchemaCatalog.getDefault().hasSchema(name + ".RSB"))
            return null;
        return new Catalog(connection, null).runProcedure(name, parameters, prepared.getPlan());
    }

    // The equalities of the WHERE joined by AND (and its LIKE patterns if asked) become the script's inputs; the engine still applies the whole WHERE.
    private static void addInputs(Condition where, boolean patterns, XmlBuilder input) {
        if (where instanceof LogicalCondition && "AND".equals(((LogicalCondition) where).getOperator())) {
            addInputs(((LogicalCondition) where).getLeft(), patterns, input);
            addInputs(((LogicalCondition) where).getRight(), patterns, input);
        } else if (where instanceof BinaryCondition && (((BinaryCondition) where).getOperator() == ComparisonOperator.EQUAL
                || patterns && ((BinaryCondition) where).getOperator() == ComparisonOperator.LIKE) && ((BinaryCondition) where).getLeft() instanceof ColumnRef) {
            AbstractRecord right = ((BinaryCondition) where).getRight();
            if (right instanceof Literal && ((Literal) right).getLiteral() != null)
                input.setValue(((ColumnRef) ((BinaryCondition) where).getLeft()).getName(), ((Literal) right).getLiteral().toString());
        }
    }

    @Override
    public ColumnMeta[] getColumns(String schemaName, String catalogName, String tableName, String columnName) throws Exception {
        if (Workbook.isTemporary(tableName))
            return connection.getWorkbook().getColumns(tableName);
        if (BasicExecutor.isSystemTable(tableName))
            return new BasicExecutor(connection).getColumns(schemaName, catalogName, tableName, columnName);
        return connection.getColumns(catalogName, schemaName, tableName);
    }
}
