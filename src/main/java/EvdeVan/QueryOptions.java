package EvdeVan;

public class QueryOptions {
    private final boolean schemaOnly;
    public int offset;
    public String target;

    public QueryOptions(boolean schemaOnly) {
        this.schemaOnly = schemaOnly;
    }

    public boolean isSchemaOnly() {
        return schemaOnly;
    }

    /**
     * Changes to the copy's offset or target leave the original untouched.
     */
    public QueryOptions copy() {
        QueryOptions copy = new QueryOptions(schemaOnly);
        copy.offset = offset;
        copy.target = target;
        return copy;
    }
}
