/*
 * Marker interface with no methods.
 */
package EvdeVan;

public interface MimeExtension {
}
