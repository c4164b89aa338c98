/*
 * A callback that receives a start and end row together with an array of raw boolean row states.
 */
package EvdeVan;

public interface RowFlagsCallback extends BaseCallback {
    void markRange(int startRow, int endRow, boolean[] rawRowStates);
}
