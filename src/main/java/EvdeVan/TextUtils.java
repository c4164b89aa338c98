package EvdeVan;

public class TextUtils {
    /**
     * Null options count as not schema-only.
     */
    public static boolean isSchemaOnly(QueryOptions options) {
        return options != null && options.isSchemaOnly();
    }
}
