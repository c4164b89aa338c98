/*
 * Holds a column's format pattern and a locale that defaults to Locale.ROOT.
 */
package EvdeVan;

import java.util.Locale;

public class ColumnDefinition {
    public String formatPattern;
    public Locale formatContext = Locale.ROOT;
}
