/*
 * Holds a catalog's name and a table of its properties.
 */
package EvdeVan;

import java.util.Hashtable;

public class CatalogInfo {
    private final String name;
    private final Hashtable<String, String> properties;

    public CatalogInfo(String name, Hashtable<String, String> properties) {
        this.name = name;
        // A null property table is replaced with an empty one.
        this.properties = properties == null ? new Hashtable<String, String>() : properties;
    }

    public String getName() {
        return name;
    }
}
