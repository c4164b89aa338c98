package EvdeVan;

// Writes the names of one catalog in a dialect's quotes.
public class DialectHelper {
    protected final String catalog;
    protected final Dialect dialect;

    public DialectHelper(String catalog, Dialect dialect) {
        this.catalog = catalog;
        this.dialect = dialect;
    }

    public String quote(String name) {
        return dialect.quote(name);
    }
}
