/*
 * Declares no members, so it serves only as a shared type for connection sources.
 */
package EvdeVan;

public interface ConnectionSource {
}
