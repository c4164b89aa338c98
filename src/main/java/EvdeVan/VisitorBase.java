/*
 * An interface with no methods, serving only as a type.
 */
package EvdeVan;

public interface VisitorBase {
}
