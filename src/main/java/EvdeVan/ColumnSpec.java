package EvdeVan;

public class ColumnSpec {
    public String name;

    public ColumnSpec(String name) {
        this.name = name;
    }
}
