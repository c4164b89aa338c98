package EvdeVan;

public class MergeHelper {

    // the options' key columns when they name any, else the table's own keys
    public static boolean isKeyColumn(ColumnMeta column, ReplicationOptions options) {
        // An empty keyColumns array counts as naming none, so the table's own keys apply.
        if (options != null && options.keyColumns.length > 0)
            return StringUtil.contains(options.keyColumns, column.getName(), true);
        return column.isKey();
    }
}
