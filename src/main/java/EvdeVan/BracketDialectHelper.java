package EvdeVan;

public class BracketDialectHelper extends DialectHelper {

    public BracketDialectHelper(String catalog, Dialect dialect) {
        super(catalog, dialect);
    }

    // a ] inside a bracketed name is written twice
    @Override
    public String quote(String name) {
        return super.quote(name.replace("]", "]]"));
    }
}
