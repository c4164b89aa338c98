/*
 * Read-only view of a column that looks up one named property string.
 */
package EvdeVan;

public interface ColumnDescriptor {
    String getProperty(String name);
}
