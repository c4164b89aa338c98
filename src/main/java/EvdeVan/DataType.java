/*
 * A type known by its name alone. wildcard and unknown return the same shared instance on every
 * call, while the constructor makes a new one each time.
 */
package EvdeVan;

public final class DataType {
    private static final DataType WILDCARD = new DataType("*");
    private static final DataType UNKNOWN = new DataType("");

    private final String name;

    public DataType(String name) {
        this.name = name;
    }

    public static DataType wildcard() {
        return WILDCARD;
    }

    public static DataType unknown() {
        return UNKNOWN;
    }

    public String getName() {
        return this.name;
    }
}
