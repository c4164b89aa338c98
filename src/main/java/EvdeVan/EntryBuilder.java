/*
 * Declares no members; classes can only implement it as a type.
 */
package EvdeVan;

public interface EntryBuilder {
}
