package EvdeVan;

import java.util.Hashtable;

// A schema of a catalog, with the properties it carries (for a drive, its sys_schemas row).
public class ConfigReader {
    private final String catalog;
    private final String name;
    private final Hashtable<String, String> properties;

    public ConfigReader(String catalog, String name, Hashtable<String, String> properties) {
        this.catalog = catalog;
        this.name = name;
        this.properties = properties == null ? new Hashtable<String, String>() : properties;
    }

    public String getName() {
        return name;
    }

    public String get(String property) {
        return properties.get(property.toLowerCase());
    }
}
