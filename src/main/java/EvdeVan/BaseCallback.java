/*
 * An empty marker interface, with no methods, for callback types.
 */
package EvdeVan;

public interface BaseCallback {
}
