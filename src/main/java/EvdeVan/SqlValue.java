/*
 * A SqlElement subtype that adds nothing beyond clone.
 */
package EvdeVan;

public interface SqlValue extends SqlElement {
}
