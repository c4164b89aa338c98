package EvdeVan;

// A column of a cell address: the letters A to XFD.
public class CellAddress {
    public static boolean isValidColumn(String name) {
        return name != null && name.matches("(?i)[A-Z]{1,3}") && CellRange.toColumnNumber(name) <= 16384;
    }
}
