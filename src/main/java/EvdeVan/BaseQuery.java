/*
 * open must come first: it stores the connection, plan and parameters and builds the request
 * context. execute then calls rewriteQuery, doExecute and finishQuery in that order and hands the
 * result to the sink. Both hooks do nothing here, and doExecute passes the plan and parameter
 * values to the connection with default options. bindParameters lets a subclass put argument
 * values into CALL statements.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.IdentityHashMap;

// A statement run on its own: the plain ones hand on to the connection's query commands.
public class BaseQuery {
    protected ConnectionContext connection;
    protected QueryPlan query;
    protected RequestContext statement;
    protected Object compiled;
    protected ParamValues parameters = new ParamValues();
    protected Hashtable settings = new Hashtable();
    protected ResultSink resultSink;
    protected boolean executeFlag;
    private int flags;

    public void open(ConnectionContext connection, QueryPlan query, ParamValues parameters) {
        this.connection = connection;
        this.query = query;
        this.parameters = parameters;
        this.statement = new RequestContext(query, parameters.toValues(), null, null);
        // Only an EXEC plan sets the execute flag.
        this.executeFlag = query.getQueryType() == QueryType.EXEC;
    }

    public QueryResult execute(ResultSink results) throws Exception {
        this.resultSink = results;
        rewriteQuery();
        QueryResult result = doExecute();
        finishQuery();
        // A null sink is allowed, and the result is still returned.
        if (results != null)
            results.accept(result);
        return result;
    }

    public QueryResult doExecute() throws Exception {
        return connection.execute(query, parameters.toValues(), getOptions());
    }

    public void rewriteQuery() throws Exception {
    }

    public void finishQuery() throws Exception {
    }

    public int getKind() {
        return 1;
    }

    public int getFlags() {
        return flags;
    }

    protected void addKeyword(int flag, String keyword) {
        // Flags accumulate by OR, so adding the same flag twice changes nothing.
        flags |= flag;
    }

    public void close() throws Exception {
    }

    protected RequestExecutor getExecutor() {
        return connection.getExecutor();
    }

    protected RequestContext createStatement(RequestExecutor executor, RequestContext context) throws Exception {
        return executor.prepare(context);
    }

    public RequestContext getStatement() {
        return statement;
    }

    public Hashtable getSettings() {
        return settings;
    }

    protected Hashtable getProperties() {
        return settings;
    }

    public ParamValues getParameters() {
        return parameters;
    }

    protected QueryOptions getOptions() {
        return new QueryOptions(false);
    }

    protected Catalog getMetadataProvider() {
        return new Catalog(connection, null);
    }

    // The column metadata a source reports for a procedure run as a pass-through query; this driver has none.
    protected QueryResult getResultMetadata() {
        return null;
    }

    protected void resetCache() {
        connection.getMetadataCache().clear();
    }

    // Puts the caller's values in place of the ? of a CALL or EXEC, in their order.
    protected void bindParameters(QueryPlan plan, ParamValues values, boolean caseSensitive) {
        // Plans that are not CALL statements are left untouched.
        if (!(plan.getStatement() instanceof CallStatement))
            return;
        // Identity keys map each replaced placeholder object to its new one, so placeholders that
        // look equal stay distinct.
        IdentityHashMap<ParamRef, ParamRef> bound = new IdentityHashMap<ParamRef, ParamRef>();
        ColumnList<ColumnEntry> columns = plan.getStatement().getColumns();
        int next = 0;
        for (int i = 0; i < columns.size(); i++) {
            // Every column of a CALL must be a ParamRef here, or the cast fails.
            ParamRef ref = (ParamRef) columns.get(i);
            // Placeholders are names starting with ?; values are taken in order and any extra
            // placeholders stay unbound, e.g. three ? with two values binds only the first two.
            if (ref.getName() != null && ref.getName().startsWith("?") && next < values.size()) {
                ParamRef value = new ParamRef(values.get(next++).getValue());
                bound.put(ref, value);
                columns.set(i, value);
            }
        }
        if (plan.getExecArgs() != null) {
            // The EXEC arguments still point at the old placeholder objects, so they are swapped
            // for the bound ones as well.
            for (ColumnEntry<ParamRef> arg : plan.getExecArgs().getArgs()) {
                if (bound.containsKey(arg.getValue()))
                    arg.setValue(bound.get(arg.getValue()));
            }
        }
    }
}
