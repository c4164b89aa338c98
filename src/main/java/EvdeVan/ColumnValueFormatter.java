/*
 * Converts a value for a column using that column's format definition.
 */
package EvdeVan;

public interface ColumnValueFormatter {
    Object formatValue(Object value, ColumnDefinition column) throws Exception;
}
