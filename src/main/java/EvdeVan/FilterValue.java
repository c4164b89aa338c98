package EvdeVan;

public interface FilterValue {
    public String getValue();
}
