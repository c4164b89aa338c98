package EvdeVan;

public interface ExtendedSource {
}
