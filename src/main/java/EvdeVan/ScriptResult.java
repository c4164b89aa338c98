/*
 * Marker interface that declares no members.
 */
package EvdeVan;

public interface ScriptResult {
}
