package EvdeVan;

public interface HeaderEntry {
    public HeaderContent getHeaderContent();
}
