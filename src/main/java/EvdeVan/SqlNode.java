/*
 * A SqlElement subtype that adds no members of its own.
 */
package EvdeVan;

public interface SqlNode extends SqlElement {
}
