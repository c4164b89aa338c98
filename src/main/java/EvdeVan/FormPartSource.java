package EvdeVan;

public interface FormPartSource {
}
