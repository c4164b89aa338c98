/*
 * An offset and limit exposed only through getters; both start at zero.
 */
package EvdeVan;

public final class PaginationClause {
    private int offset;
    private int limit;

    public int getOffset() {
        return offset;
    }

    public int getLimit() {
        return limit;
    }
}
