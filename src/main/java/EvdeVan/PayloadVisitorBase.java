package EvdeVan;

/**
 * Declares no members; implementing it adds no methods.
 */
public interface PayloadVisitorBase {
}
