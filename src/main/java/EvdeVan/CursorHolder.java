/*
 * Mutable box around a RowCursor; its public field can be replaced after construction.
 */
package EvdeVan;

public class CursorHolder {
    public RowCursor cursor;

    public CursorHolder(RowCursor cursor) {
        this.cursor = cursor;
    }
}
