package EvdeVan;

public interface Listener {
}
