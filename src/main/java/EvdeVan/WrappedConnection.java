package EvdeVan;

/**
 * Declares no members, so any class can implement it with no further code.
 */
public interface WrappedConnection {
}
