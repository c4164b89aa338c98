/*
 * Removes entries from a connection's metadata cache according to the CacheType and Name values in
 * the context. The cache is a map keyed by system-table names. The cache type picks a list of keys
 * to remove, and no type means the whole cache. Table-column kinds also drop the per-table column
 * entries. When the removal is done, Success is set and pushed.
 */
package EvdeVan;

import java.util.Arrays;
import java.util.List;

// coreClearMetadataCache: forgets the cached system-table rows of the given kind, or of the named table or procedure, or all.
public class ClearMetadataCacheOperation implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        ConnectionContext connection = (ConnectionContext) context.getObject("connection");
        String type = context.getValue("CacheType");
        String name = context.getValue("Name");
        // When only a Name is given, the kind is inferred: if the default SchemaCatalog has a
        // schema named Name + ".RSB", the name is taken as a procedure, otherwise as a table.
        if (StringUtil.isNullOrEmpty(type) && !StringUtil.isNullOrEmpty(name))
            type = SchemaCatalog.getDefault().hasSchema(name + ".RSB") ? "Procedures" : "Tables";
        List<String> tables;
        // No type gives "all". Other types are matched in lower case, so "TableColumns" selects
        // the "tablecolumns" case.
        switch (StringUtil.isNullOrEmpty(type) ? "all" : type.toLowerCase()) {
            case "tables":
            case "views":
                tables = Arrays.asList("sys_tables", "sys_tablecolumns", "sys_primarykeys", "sys_foreignkeys", ConnectionContext.WORKSHEET_TABLES);
                break;
            case "tablecolumns":
                tables = Arrays.asList("sys_tablecolumns", "sys_primarykeys", "sys_foreignkeys");
                break;
            case "procedures":
                tables = Arrays.asList("sys_procedures", "sys_procedureparameters");
                break;
            case "procedureparameters":
                tables = Arrays.asList("sys_procedureparameters");
                break;
            case "all":
                tables = null;
                break;
            default:
                // An unknown type fails here, before the cache is touched.
                throw new ConnectorException2("INVALID_INPUT", "Unknown CacheType: " + type + ".");
        }
        // A null list means "all" and empties the cache. Otherwise the listed keys go, and when
        // sys_tablecolumns is listed the COLUMNS_OF keys go too. With Name "Orders" only those
        // ending in ".orders" are removed; with no Name, all of them are.
        if (tables == null)
            connection.getMetadataCache().clear();
        else
            // the worksheet columns go with sys_tablecolumns: those of the named table, or all
            connection.getMetadataCache().keySet().removeIf(key -> tables.contains(key) || tables.contains("sys_tablecolumns") && key.startsWith(ConnectionContext.COLUMNS_OF)
                    && (StringUtil.isNullOrEmpty(name) || key.endsWith("." + name.toLowerCase())));
        // Success is set only after the removal, so an unknown type never reports success.
        context.setValue("Success", "true");
        context.push();
    }
}
