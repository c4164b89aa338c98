package EvdeVan;

public final class PaginationClause {
}
