/*
 * Returns a string attribute by name.
 */
package EvdeVan;

public interface PropertyTable {
    public String getAttribute(String name);
}
