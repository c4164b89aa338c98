/*
 * Serves fetch from the connection's metadata cache. It asks the next executor in the chain only
 * on a miss and stores what that executor returns.
 */
package EvdeVan;

import java.util.ArrayList;

// Keeps the system tables' rows in the connection's metadata cache until it is cleared.
public class CachingExecutor extends RequestExecutor {
    public CachingExecutor(ConnectionApi wrapper, RequestExecutor next) {
        super(next.connection, next);
    }

    @Override
    public QueryResult fetch(RowSource source, String catalogName, String tableName) throws Exception {
        // The key is the lowercased table name alone, so names that differ in case, or that come
        // from other catalogs, share one entry.
        String key = tableName.toLowerCase();
        QueryResult cached = connection.getMetadataCache().get(key);
        if (cached == null) {
            cached = getNext().fetch(source, catalogName, tableName);
            connection.getMetadataCache().put(key, cached);
        }
        // Callers get a new row list, so adding or removing rows leaves the cached list as it was;
        // the row arrays themselves are shared.
        return new QueryResult(cached.getColumns(), new ArrayList<Object[]>(cached.getRows()));
    }
}
