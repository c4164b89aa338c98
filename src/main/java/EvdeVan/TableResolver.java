/*
 * Looks up, through the connection, every named table of a plan's statement except names that
 * match a WITH query of the plan's select, and records on the plan the info of the statement's own
 * table; isWithQuery serves only resolve.
 */
package EvdeVan;

public class TableResolver {
    private final ConnectionContext connection;

    public TableResolver(ConnectionContext connection) {
        this.connection = connection;
    }

    // Every base table must exist; the statement's own table is recorded on the plan.
    public void resolve(QueryPlan plan) throws Exception {
        for (TableReference table : StatementUtil.getTables(plan.getStatement())) {
            if (table.getTableName() != null && !isWithQuery(plan, table.getTableName())) {
                TableInfo info = connection.getTableInfo(table.getSchemaName(), table.getCatalogName(), table.getTableName());
                // Tables after the first exact match, case included, are still looked up, but only
                // that first match is stored; note that getTableInfo takes the schema before the
                // catalog.
                if (plan.getTableInfo() == null && table.getTableName().equals(plan.getStatement().getTableName()))
                    plan.setTableInfo(info);
            }
        }
    }

    private static boolean isWithQuery(QueryPlan plan, String name) {
        if (plan.getSelect() != null) {
            for (QueryTree query : plan.getSelect().getWith()) {
                // WITH names match ignoring case, unlike the exact comparison against the
                // statement's table name.
                if (StringUtil.equalsIgnoreCase(query.getName(), name))
                    return true;
            }
        }
        return false;
    }
}
