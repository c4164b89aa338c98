package EvdeVan;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

public class PropertyUtil {

    // the connection's file protection, unprotected when it has none
    public static ProtectionSettings getProtectionSettings(ConnectionProperties2 context) {
        Object settings = context.findObject("protectionsettings");
        // An object of another type under that name is ignored too, so callers always get non-null
        // settings.
        return settings instanceof ProtectionSettings ? (ProtectionSettings) settings : new ProtectionSettings();
    }

    // the connection properties under the values the request already has
    public static void copyConnectionSettings(Properties2 request, ConnectionContext connection) throws ConnectorException2 {
        for (String name : connection.getNames()) {
            // Only blank request values are filled, and blank connection values never overwrite
            // anything.
            if (StringUtil.isNullOrEmpty(request.getValue(name)) && !StringUtil.isNullOrEmpty(connection.getProperty(name)))
                request.setValue(name, connection.getProperty(name));
        }
    }

    // remembers the target row and the columns, by lower-case name, for the copies of each record
    public static void prepareCopy(String[] names, ColumnMetaSet columns, Properties2 target, Hashtable cache) {
        // The class object keys the target, so it cannot clash with the lower-case column-name
        // keys.
        cache.put(Properties2.class, target);
        for (ColumnMeta column : columns)
            cache.put(column.getName().toLowerCase(), column.getName());
    }

    public static void copyProperties(String[] names, Vector values, Hashtable cache) throws ConnectorException2 {
        Properties2 target = (Properties2) cache.get(Properties2.class);
        // Without a prepared target, nothing is copied.
        for (int i = 0; target != null && i < names.length; i++) {
            // Names match case-insensitively through the lower-case keys; unknown names and null
            // values are skipped.
            String column = (String) cache.get(names[i].toLowerCase());
            if (column != null && values.get(i) != null)
                target.setValue(column, (String) values.get(i));
        }
    }

    public static boolean hasConnection(ConnectionProperties2 context) {
        return context.findObject("connection") != null;
    }

    public static ColumnMeta findColumn(String name, ColumnMetaSet columns) throws ConnectorException2 {
        return columns.getColumn(name);
    }

    public static TableInfo getTableInfo(ConnectionContext connection, String schema, String catalog, String table, boolean forceRefresh, boolean readOnly) throws ConnectorException2 {
        // The connection takes the catalog before the schema.
        return connection.getTableInfo(catalog, schema, table);
    }

    public static ColumnMetaSet getColumnSet(ConnectionProperties2 context, String schema, String catalog, String table) throws ConnectorException2 {
        ConnectionContext connection = (ConnectionContext) context.getObject("connection");
        TableInfo info = connection.getTableInfo(catalog, schema, table);
        // The system data script reads its columns from the connection; any other script reads
        // them from its script info.
        if ("SYS_DATA.RSD".equals(info.getProperty("script"))) {
            try {
                return new ColumnMetaSet(connection.getColumns(catalog, schema, table));
            } catch (ConnectorException2 e) {
                // Connector errors pass through unwrapped; any other error becomes a METADATA
                // error.
                throw e;
            } catch (Exception e) {
                throw ConnectorException.wrap(e, ErrorCode.METADATA);
            }
        }
        return ConnectionContext.columnsOf(connection.getScriptInfo(info.getProperty("script")), info);
    }

    // the sys_schemas row of a drive
    public static ConfigReader getSchemaReader(ConnectionProperties2 context, String catalog, String schema) throws ConnectorException2 {
        try {
            for (XmlBuilder row : ((ConnectionContext) context.getObject("connection")).runScript("SYS_SCHEMAS.RSD", "GET", null, null)) {
                // Schema names match ignoring case; when no row matches, null is returned.
                if (StringUtil.equalsIgnoreCase(row.getValue("BaseSchemaName", false), schema)) {
                    Hashtable<String, String> properties = new Hashtable<String, String>();
                    // Keys are lower-cased, so lookups in the reader must use lower-case names.
                    for (Object name : row.getNames(null, false))
                        properties.put(((String) name).toLowerCase(), row.getValue((String) name, false));
                    return new ConfigReader(catalog, schema, properties);
                }
            }
            return null;
        } catch (ConnectorException2 e) {
            throw e;
        } catch (Exception e) {
            throw ConnectorException.wrap(e, ErrorCode.METADATA);
        }
    }

    // the per-row results of a batch, read afterwards from [LastResultInfo#TEMP]
    public static void writeResults(ColumnMeta[] keyColumns, Workbook workbook, Vector rows) throws ConnectorException2 {
        Table table = workbook.createTable("LastResultInfo#TEMP");
        for (ColumnMeta key : keyColumns)
            table.getColumns().add(new ColumnMeta(key.getName(), key.getSqlType(), key.getColumnSize()));
        // The fixed result columns follow the key columns, Success first, then ErrorMessage.
        table.getColumns().add(new ColumnMeta("Success", java.sql.Types.VARCHAR, 5));
        table.getColumns().add(new ColumnMeta("ErrorMessage", java.sql.Types.VARCHAR, 2000));
        for (Object row : rows) {
            Object[] values = new Object[table.getColumns().size()];
            for (int i = 0; i < values.length; i++)
                values[i] = ((Properties2) row).getValue(table.getColumns().get(i).getName());
            table.getRows().add(values);
        }
    }

    public static OAuthConfig newOAuthConfig(ConnectionContext connection) {
        return new OAuthConfig();
    }

    // kept for the whole connection
    public static PropertyStore getSharedStore(ConnectionProperties2 context) throws ConnectorException2 {
        return ((ConnectionContext) context.getObject("connection")).getPropertyStore();
    }

    // kept for one query, across its pages
    public static PropertyStore getLocalStore(ConnectionProperties2 context) {
        Object store = context.findObject("statestore");
        // Without a state store a fresh one is returned, so values put into it are not kept across
        // pages.
        return store instanceof PropertyStore ? (PropertyStore) store : new PropertyStore();
    }

    public static Object get(PropertyStore store, String name) throws ConnectorException2 {
        return store.get(name);
    }

    public static void put(PropertyStore store, String name, Object value) throws ConnectorException2 {
        store.put(name, value);
    }

    public static String toQueryString(ArrayList<NameValuePair2> params) {
        StringBuilder query = new StringBuilder();
        for (NameValuePair2 param : params)
            query.append(query.length() == 0 ? "?" : "&").append(param.getName()).append('=').append(StringUtil.urlEncode(param.getValue()));
        return query.toString();
    }

    public enum DetectionScheme {
        COLUMN_FORMAT, ROW_SCAN, NONE
    }
}
