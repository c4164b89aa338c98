/*
 * Declares no members of its own; it only extends BaseListener.
 */
package EvdeVan;

public interface ArchiveEntryListener extends BaseListener {
    
}
