package EvdeVan;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

// Worksheet tables: their cell grids, listing, columns and rows.
public class WorksheetTablesTest {

    @Test
    public void slotGridKeepsEveryTypeSlotOfARowApart() {
        SlotGrid grid = new SlotGrid(2);
        TypeHandler other = new TypeHandler() {
        };
        TypeHandler binary = new TypeHandler() {
        };
        grid.put(0, -99, other);
        grid.put(1, -2, binary);
        assertSame(other, grid.get(0, -99));
        assertSame(binary, grid.get(1, -2));
    }
}
