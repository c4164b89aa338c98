/*
 * Interface for a source that yields a table reference and reports whether it is nested.
 */
package EvdeVan;

public interface TableSource {
    boolean isNested();

    TableReference getTableReference();
}
