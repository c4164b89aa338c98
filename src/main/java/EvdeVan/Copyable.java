/*
 * Anything that can give a copy of itself through clone.
 */
package EvdeVan;

public interface Copyable {
    Object clone();
}
