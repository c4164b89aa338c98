package EvdeVan;

/**
 * Declares no members, so implementing it obliges a class to nothing.
 */
public interface StatementRewriter {
}
