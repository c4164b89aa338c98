package EvdeVan;

import java.util.ArrayList;

// The columns of a source that a target table lacks, and those whose type or size it must change.
public class ColumnChangeResult {
    public final ArrayList<ColumnMeta> added = new ArrayList<ColumnMeta>();
    public final ArrayList<ColumnMeta> altered = new ArrayList<ColumnMeta>();
}
