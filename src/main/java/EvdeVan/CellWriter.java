/*
 * Declares the calls a spreadsheet cell writer offers: values by index, named typed entries in
 * several forms, labels, and flag arrays addressed by id, row and column.
 */
package EvdeVan;

/**
 * Interface for updating spreadsheet cells.
 */

public interface CellWriter {
    void writeIndexed(int index, String value);

    void writeArray(String name, String type, String value, String[] values);

    void writeEntry(String name, String type, String value);

    void writeQuad(String name, String type, String value, String format);

    void writeInt(String name, String type, int value);

    void writeLabel(String label);

    void writeFlags(long id, int row, int column, boolean[] flags);
}
