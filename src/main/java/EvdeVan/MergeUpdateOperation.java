package EvdeVan;

/**
 * Merge operation that updates rows with the given columns.
 */
public class MergeUpdateOperation extends MergeOperation {

    private ColumnList<ColumnEntry> updateRows;

    /**
     * Creates the operation with the type MERGE_UPDATE.
     */
    public MergeUpdateOperation(ColumnList<ColumnEntry> updateRows) {

        super(MergeAction.MERGE_UPDATE);
        this.updateRows = updateRows;
    }

    /**
     * Returns the columns used as row value for update.
     */
    public ColumnList<ColumnEntry> getUpdateRows() {

        return updateRows;
    }
}
