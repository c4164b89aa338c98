/*
 * Declares no members, so it only tags the types that implement it.
 */
package EvdeVan;

public interface SqlTarget {
}
