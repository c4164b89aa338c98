/*
 * An immutable pair of name and version for a driver, both fixed at construction.
 */
package EvdeVan;

public class DriverInfo {
    private final String name;
    private final String version;

    public DriverInfo(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }
}
