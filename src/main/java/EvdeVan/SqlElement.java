/*
 * Types of the SQL tree that expose a public clone for copying.
 */
package EvdeVan;

public interface SqlElement {
    Object clone();
}
