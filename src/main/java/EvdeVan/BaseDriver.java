package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;

// A driver that answers a query from the connection's metadata rather than from the source.
public abstract class BaseDriver {
    protected static final String RULE_KEY = "rules";
    protected ConnectionContext connection;
    protected QueryPlan context;
    protected RowSource rowSource;
    protected Hashtable<String, ColumnMetaSet> selection;
    protected boolean executing;
    protected boolean strictMode;
    protected int fetchSize;
    protected String catalogName;
    protected String tableName;
    private Object metaSource;

    public void open(ConnectionContext connection, QueryPlan context) throws Exception {
        this.connection = connection;
        this.context = context;
        // getIntProperty lower-cases the name, so this reads the same property as "PageSize" in
        // runScript. A missing or non-numeric value gives 0.
        this.fetchSize = connection.getIntProperty("Pagesize", 0);
        // Runs after connection and context are set, so an override of addRules can already use
        // both.
        addRules(context);
    }

    public abstract QueryHandle executeQuery() throws Exception;

    public abstract QueryResult fetchRows() throws Exception;

    public boolean isRemote() {
        return true;
    }

    public void addRules(QueryPlan queryPlan) throws Exception {
    }

    public void checkConnectionProperties() throws Exception {
        if (connection.isClosed())
            throw new ConnectorException2("CONNECTION_CLOSED", "The connection is closed.");
    }

    // The system table read; one whose rows follow the connection's own state is never served from the cache.
    protected void initTableSelection() throws Exception {
        TableReference table = context.getStatement().getTable();
        tableName = table.getTableName();
        catalogName = table.getCatalogName();
        // This base returns 6, so only a subclass that overrides getSystemTableType drops the
        // entry. The key is the lower-cased table name, and removing an absent key changes
        // nothing.
        if (getSystemTableType() == 1 || getSystemTableType() == 4)
            connection.getMetadataCache().remove(tableName.toLowerCase());
    }

    /**
     * Subclasses override this to pick the table kind that initTableSelection tests.
     */
    public int getSystemTableType() {
        return 6;
    }

    public void loadMetadata() throws Exception {
        selection = buildSelection();
    }

    protected Hashtable<String, ColumnMetaSet> buildSelection() throws Exception {
        return getTablesByName(catalogName, null, tableName, new ArrayList<UnionQuery>());
    }

    protected Hashtable<String, ColumnMetaSet> getTablesByName(String catalog, String schema, String tableName, ArrayList<UnionQuery> queries) throws Exception {
        // The arguments are not used. The tables come from the statement in context, keyed by
        // lower-cased table name.
        return connection.getTablesFor(context.getStatement());
    }

    protected void setMetaSource(Object metaSource) {
        this.metaSource = metaSource;
    }

    protected void initCache() {
        // Keeps a selection already loaded and only supplies an empty one when there is none.
        if (selection == null)
            selection = new Hashtable<String, ColumnMetaSet>();
    }

    protected void attachContext(QueryPlan plan) {
        // Attaches whatever setMetaSource last stored, which is null if it was never called.
        QueryPlan.attach(plan, "metasource", metaSource);
    }
}
