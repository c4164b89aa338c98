/*
 * Declares no methods; it exists only as a type to implement.
 */
package EvdeVan;

public interface WildcardMarker {
}
