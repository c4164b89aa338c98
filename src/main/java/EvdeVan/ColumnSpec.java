/*
 * A column name with a key flag that stays false until set.
 */
package EvdeVan;

public class ColumnSpec {
    public String name;
    public boolean isKey;

    public ColumnSpec(String name) {
        this.name = name;
    }
}
