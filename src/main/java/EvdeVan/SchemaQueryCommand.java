/*
 * Runs a schema query. A schema-only request is answered locally when the connection does not
 * allow schema-only queries; every other request goes through the request executor. The local path
 * reads the table's columns, builds a plan over its key columns and returns a result with no rows
 * that carries the column metadata.
 */
package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;

public class SchemaQueryCommand extends QueryCommandBase
{
    @Override
    public void initializeCommand() throws Exception {
        this.prepareQuery();
        this.validateQuery();
    }
    
    @Override
    public QueryResult executeSchemaQuery() throws Exception {
        // SupportSchemaOnlyQuery defaults to false, so a connection without that setting answers
        // every schema-only request locally.
        if (TextUtils.isSchemaOnly(this.options) && !this.connection.getBoolean(Setting.SupportSchemaOnlyQuery, false)) {
            // Answer with an empty result that only carries the table's schema
            QueryPlan qp = this.plan;
            final TableReference table = this.getTable();
            final Hashtable<String, ColumnMetaSet> schemaTable = new Hashtable<String, ColumnMetaSet>();
            if (table != null && table.getTableName() != null) {
                final ReadOptions readOptions = new ReadOptions();
                readOptions.useCache = false;
                readOptions.refresh = false;
                readOptions.includeHidden = false;
                readOptions.validate = false;
                final ColumnMeta[] columns = this.connection.getColumns(table.getSchemaName(), table.getCatalogName(), table.getTableName(), readOptions);
                final ColumnList<ColumnEntry> cols = new ColumnList<ColumnEntry>();
                for (int i = 0; i < columns.length; ++i) {
                    if (columns[i].isKey()) {
                        cols.add(new ColumnRef(columns[i].getName()));
                    }
                }
                // With no key column, the original plan is kept and the schema map stays empty.
                // Otherwise a projection over the key columns replaces the plan, and the metadata
                // is stored under the lower-cased table name, so "Orders" is stored as "orders".
                if (cols.size() > 0) {
                    final Projection p = new Projection(null);
                    p.setColumns(cols);
                    p.setTable(this.fromClause);
                    qp = new QueryPlan(p);
                    schemaTable.put(table.getTableName().toLowerCase(), new ColumnMetaSet(columns));
                }
            }
            // The row list is empty, so the result carries only the schema.
            final SchemaResult result = new SchemaResult(this.connection, qp.getStatement(), new ArrayList<>());
            result.setSchemas(schemaTable);
            return result;
        }
        return this.executeRequest();
    }
    
    @Override
    public void setStatement(final QueryPlan qp) throws Exception {
    }
    
    @Override
    protected QueryResult executeRequest() throws Exception {
        final RequestExecutor requestExecutor = this.getExecutor();
        final RequestContext requestContext = new RequestContext(this.plan, this.getParameters(), null, null);
        final int schemaRefreshDelay = this.getSchemaRefreshDelay();
        // The prepared request is kept on the command and then executed, using the schema refresh
        // delay read beforehand.
        this.preparedRequest = requestExecutor.prepare(requestContext);
        return requestExecutor.execute(this.preparedRequest, this.statementContext, schemaRefreshDelay);
    }
}
