/*
 * An empty marker interface, with no methods, for sink types.
 */
package EvdeVan;

public interface BaseSink {
}
