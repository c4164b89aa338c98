package EvdeVan;

public interface HeaderContent {
    public String toXml();
}
