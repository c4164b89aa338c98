/*
 * Interface without any methods.
 */
package EvdeVan;

public interface QueryHandle {
}
