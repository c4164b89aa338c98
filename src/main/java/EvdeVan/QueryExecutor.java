/*
 * Interface that declares no methods.
 */
package EvdeVan;

public interface QueryExecutor {
}
