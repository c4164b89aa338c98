package EvdeVan;

public class QueryOptions {
    private final boolean schemaOnly;

    public QueryOptions(boolean schemaOnly) {
        this.schemaOnly = schemaOnly;
    }

    public boolean isEnabled() {
        return schemaOnly;
    }
}
