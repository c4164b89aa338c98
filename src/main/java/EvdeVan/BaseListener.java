/*
 * An empty marker interface, with no methods, for listener types.
 */
package EvdeVan;

public interface BaseListener {
}
