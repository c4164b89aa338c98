/*
 * Declares the connection services a driver part uses. These are request executors and session
 * information, new connection handles, and named properties and typed settings read with a default
 * value. They also cover logging sinks, metadata lookups for tables, views and columns, statement
 * rewriters and overrides, and the parent context and workbook. Methods that reach the source or
 * change configuration declare Exception, so callers must handle failure.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.List;

// What a driver part sees of its connection.
public interface ConnectionApi {
    RequestExecutor getExecutor();

    RequestExecutor getRawExecutor();

    SessionInfo getSessionInfo();

    ConnectionHandle createConnection(boolean allowPool) throws Exception;

    String getUrl();

    String getDatabase();

    List<String> getNames();

    String getProperty(String name);

    boolean getBooleanProperty(String name, boolean defValue);

    int getIntProperty(String name, int defValue);

    Object getSettingObject(Setting setting);

    String getString(Setting setting, String defValue);

    String[] getStringArray(Setting setting, String[] defValue);

    boolean getBoolean(Setting setting, boolean defValue);

    int getInt(Setting setting, int defValue);

    String getQueryId();

    String getVersion();

    ValueFormatter getFormatter();

    LogSink getLogSink();

    LogSink getErrorSink();

    LogSink getWarningSink();

    void setPropertyValue(String name, String value) throws Exception;

    /**
     * The table, view and column lookups each take catalog, schema and name arguments, in that
     * order.
     */
    TableDef[] getTables(String catalog, String schema, String table) throws Exception;

    TableDef[] getViews(String catalog, String schema, String view) throws Exception;

    ColumnMeta[] getColumns(String catalog, String schema, String table) throws Exception;

    Object getSetting(Setting setting);

    SettingsOverride getStatementOverride();

    RuleSet getRules();

    void setOption(ConnectionOption opt);

    StatementRewriter getRewriter(BaseStatement stmt);

    ConnectionConfig getConfig() throws Exception;

    Logger getLog();

    DriverInfo getDriverInfo();

    Object getService(Class serviceType);

    void log(int level, LogTopic topic, String text, Object... args);

    Hashtable<String, ColumnMetaSet> getTablesFor(BaseStatement statement) throws Exception;

    TimeSource getTimeSource();

    int getTimeout();

    ConnectionContext getParentContext();

    Workbook getWorkbook();
}
