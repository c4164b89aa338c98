package EvdeVan;

// What a dialect lists: whether its catalogs and schemas are the database's own.
public class MetadataProvider {
    private final JdbcDialectBase dialect;
    private final boolean hasCatalogs;
    private final boolean hasSchemas;

    public MetadataProvider(JdbcDialectBase dialect, boolean hasCatalogs, boolean hasSchemas) {
        this.dialect = dialect;
        this.hasCatalogs = hasCatalogs;
        this.hasSchemas = hasSchemas;
    }
}
