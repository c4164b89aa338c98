package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;

// A statement's command: resolves its tables, reads their rows page by page through the connection's executor chain
// and hands them to the engine, which applies what the source did not.
public abstract class QueryCommandBase {
    protected ConnectionContext connection;
    protected ConnectionContext properties;
    protected QueryPlan plan;
    protected QueryOptions options = new QueryOptions(false);
    protected TableInfo tableInfo;
    protected TableReference fromClause;
    protected QueryOutput response;
    protected QueryResult lastResult;
    protected RequestContext preparedRequest;
    protected Object statementContext;
    protected int position;
    protected int status;
    private Object[] parameters;
    private QueryResult result;

    public void open(ConnectionContext connection, QueryPlan plan, Object[] parameters, QueryOptions options) {
        this.connection = connection;
        // properties and connection always refer to the same object.
        this.properties = connection;
        this.plan = plan;
        // Null parameters become an empty array, so getParameters never returns null.
        this.parameters = parameters == null ? new Object[0] : parameters;
        if (options != null)
            this.options = options;
    }

    public QueryResult execute() throws Exception {
        initializeCommand();
        // Schema-only queries skip adjustQuery and run the statement as a single request.
        if (TextUtils.isSchemaOnly(options))
            return executeSchemaQuery();
        adjustQuery();
        // With status 2 the select runs over empty tables that carry only columns, so no rows are
        // read.
        if (status == 2)
            result = StatementUtil.select(plan.getSelect(), getParameters(), connection.getRegistry(), this::emptyTable);
        else
            runQuery();
        return result;
    }

    public void initializeCommand() throws Exception {
        prepareQuery();
        prepareMetadata();
    }

    public void prepareQuery() throws Exception {
        fromClause = plan.getStatement() == null ? null : plan.getStatement().getTable();
    }

    public void validateQuery() throws Exception {
        // Resolution runs only for commands that need a query and have a FROM table.
        if (isQueryRequired() && fromClause != null)
            new TableResolver(connection).resolve(plan);
        // tableInfo is taken even when nothing was resolved, and may be null.
        tableInfo = plan.getTableInfo();
    }

    public void prepareMetadata() throws Exception {
        validateQuery();
    }

    public QueryResult executeSchemaQuery() throws Exception {
        return executeRequest();
    }

    public boolean adjustQuery() throws Exception {
        return false;
    }

    public boolean isQueryRequired() {
        return true;
    }

    public void runQuery() throws Exception {
        if (plan.getSelect() != null)
            executeSelect();
        else
            result = executeRequest();
    }

    protected void initializeFetch() throws Exception {
        position = 0;
        response = null;
        prepareFetch();
    }

    protected void prepareFetch() throws Exception {
    }

    protected void rebuildRequest() throws Exception {
        response = null;
        lastResult = null;
    }

    protected void executeSelect() throws Exception {
        result = StatementUtil.select(plan.getSelect(), getParameters(), connection.getRegistry(), this::readTable);
    }

    // The statement's own table is read with the statement as its request, so that the source can apply what it can.
    private QueryResult readTable(TableReference table) throws ConnectorException2 {
        try {
            // Unions, joins and tables other than the statement's own are read whole with SELECT
            // *, leaving filtering to the engine.
            if (plan.getSelect().getUnions().size() > 0 || table != plan.getSelect().getTable() || table.hasJoin())
                return readOther(table);
            position = 0;
            QueryResult page = firstPage();
            QueryResult all = new QueryResult(page.getColumns(), new ArrayList<Object[]>(page.getRows()));
            int pageSize = getPageSize();
            // A full page means more may follow; a short page ends the loop, e.g. page size 100
            // over 250 rows reads 100, 100, 50. A page size of 0 reads once.
            while (pageSize > 0 && page.getRows().size() == pageSize) {
                // The position advances before the fetch, so it names the first row of the page
                // requested.
                position += pageSize;
                page = processPage(nextPage());
                all.getRows().addAll(page.getRows());
            }
            return all;
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.SQL);
        }
    }

    private QueryResult readOther(TableReference table) throws Exception {
        SelectStatement select = new Projection(null);
        select.getColumns().add(new AllColumnsSelector());
        // The join is dropped so the request reads this table alone.
        select.setTable(TableReference.builderFrom(table).setJoin(null).build());
        RequestExecutor executor = getExecutor();
        // Position 0 and page size 0 are passed, as in executeRequest.
        return executor.fetch(createResult(executor, new RequestContext(new QueryPlan(select), getParameters(), null, null)), 0, 0);
    }

    private QueryResult emptyTable(TableReference table) throws ConnectorException2 {
        try {
            return new QueryResult(new ColumnMetaSet(getExecutor().getColumns(table.getSchemaName(), table.getCatalogName(), table.getTableName(), null)), null);
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.SQL);
        }
    }

    public QueryResult firstPage() throws Exception {
        return processPage(nextPage());
    }

    protected QueryResult processPage(QueryResult page) throws Exception {
        lastResult = page;
        return page;
    }

    protected QueryResult nextPage() throws Exception {
        RequestExecutor executor = getExecutor();
        // The request is sent once and reused for every page; clearing response forces a new one.
        if (response == null)
            response = sendRequest(executor, new RequestContext(plan, getParameters(), null, null));
        return executor.fetch(response, position, getPageSize());
    }

    protected QueryOutput sendRequest(RequestExecutor executor, RequestContext context) throws Exception {
        return createResult(executor, context);
    }

    protected QueryOutput createResult(RequestExecutor executor, RequestContext context) throws Exception {
        preparedRequest = executor.prepare(context);
        return new QueryOutput(context, executor.execute(preparedRequest, statementContext, getSchemaRefreshDelay()));
    }

    protected QueryResult executeRequest() throws Exception {
        RequestExecutor executor = getExecutor();
        return executor.fetch(createResult(executor, new RequestContext(plan, getParameters(), null, null)), 0, 0);
    }

    protected RequestExecutor getExecutor() {
        return connection.getExecutor();
    }

    protected Object[] getParameters() {
        return parameters;
    }

    protected int getPageSize() {
        // Pagesize defaults to 0, which reads the table in a single fetch in readTable.
        return connection.getIntProperty("Pagesize", 0);
    }

    protected int getSchemaRefreshDelay() {
        return connection.getIntProperty("CacheTolerance", 0);
    }

    protected Hashtable getDataMetadata() throws Exception {
        Hashtable columns = new Hashtable();
        // Keyed by the lower-case table name; empty when no table was resolved.
        if (tableInfo != null)
            columns.put(tableInfo.getName().toLowerCase(), new ColumnMetaSet(getExecutor().getColumns(tableInfo.getSchemaName(), tableInfo.getCatalogName(), tableInfo.getName(), null)));
        return columns;
    }

    protected TableReference getTable() {
        return fromClause;
    }

    protected void prepareStatement(QueryPlan plan) throws Exception {
        // Fills only a missing table info; an existing one is kept.
        if (plan.getTableInfo() == null && tableInfo != null)
            plan.setTableInfo(tableInfo);
    }

    public void setStatement(QueryPlan plan) throws Exception {
        // The resolved table info carries over to the new plan before it replaces the old one.
        plan.setTableInfo(this.plan.getTableInfo());
        this.plan = plan;
    }
}
