/*
 * Interface with no methods.
 */
package EvdeVan;

public interface QueryElement {
}
