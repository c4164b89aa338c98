/*
 * Carries one query request: its plan, its positional parameters, a property table and a set of
 * parameter bindings. Every constructor chains to the first one, which normalizes the parameters.
 * The others then add a property table or a fetch size. getCommand builds a new SqlCommand from
 * the plan on each call, and getSql returns the plan's name.
 */
package EvdeVan;

import java.util.Hashtable;

public class RequestContext {
    private final QueryPlan plan;
    private final Object[] parameters;
    private int fetchSize;
    private Hashtable properties = new Hashtable();
    private final ParamBindings params = new ParamBindings();

    public RequestContext(QueryPlan plan, Object[] parameters, Object statementContext, Object callback) {
        this.plan = plan;
        // A null parameter array becomes an empty one, and every constructor passes through here,
        // so getParameters never returns null.
        this.parameters = parameters == null ? new Object[0] : parameters;
    }

    public RequestContext(QueryPlan plan, Hashtable properties, Object statementContext, Object callback) {
        this(plan, (Object[]) null, statementContext, callback);
        // Replaces the empty table set at field initialization; passing null leaves the properties
        // null.
        this.properties = properties;
    }

    public RequestContext(QueryPlan plan, int fetchSize, Object statementContext, Object callback) {
        this(plan, (Object[]) null, statementContext, callback);
        this.fetchSize = fetchSize;
    }

    public RequestContext(QueryPlan plan, int fetchSize) {
        this(plan, fetchSize, null, null);
    }

    public ParamBindings getParams() {
        return params;
    }

    public SqlCommand getCommand() {
        return new SqlCommand(plan, 1);
    }

    public String getSql() {
        return plan.getName();
    }

    public QueryPlan getPlan() {
        return plan;
    }

    public Object[] getParameters() {
        return parameters;
    }

    public Hashtable getProperties() {
        return properties;
    }

    public void setProperties(Hashtable properties) {
        this.properties = properties;
    }
}
