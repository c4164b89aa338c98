/*
 * Each detect call classifies one trimmed value and merges it into the type held so far. The first
 * type, or a repeat of it, is kept; a date mixed with a datetime becomes datetime; a date or
 * boolean mixed with any other type becomes string; numeric types widen by their order in
 * WIDENING.
 */
package EvdeVan;

import java.time.LocalDate;
import java.time.LocalDateTime;

// A column whose type is detected from the values of the rows scanned: the narrowest type that fits them all.
public class DetectedColumn {
    /**
     * Widening order: int then long gives long, long then double gives double, and double then int
     * stays double, because the higher rank wins.
     */
    private static final String[] WIDENING = { "boolean", "int", "long", "double", "string" };
    private final String name;
    private String type;

    public DetectedColumn(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void detect(String value, String culture) {
        // The value must not be null. An empty or blank value matches none of the patterns and
        // fails both parses, so it counts as string and turns the column string.
        String found = typeOf(value.trim());
        if (type == null || type.equals(found))
            type = found;
        else if (type.startsWith("date") || found.startsWith("date") || type.equals("boolean") || found.equals("boolean"))
            type = type.startsWith("date") && found.startsWith("date") ? "datetime" : "string";
        else
            type = rank(found) > rank(type) ? found : type;
    }

    private static int rank(String type) {
        for (int i = 0; i < WIDENING.length; i++) {
            if (WIDENING[i].equals(type))
                return i;
        }
        // Any name not in the list ranks above string.
        return WIDENING.length;
    }

    private static String typeOf(String value) {
        if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
            return "boolean";
        // Up to 9 digits always fits an int, so a 10-digit value such as 2147483647 is classed as
        // long even though it would fit.
        if (value.matches("[-+]?\\d{1,9}"))
            return "int";
        // Values of 19 or more digits fall through to the double pattern.
        if (value.matches("[-+]?\\d{1,18}"))
            return "long";
        // Accepts forms such as 1e5, .5 and 3. as double.
        if (value.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?"))
            return "double";
        try {
            // Only the ISO yyyy-MM-dd form parses; any other layout reaches the date-time check.
            LocalDate.parse(value);
            return "date";
        } catch (RuntimeException e) {
        }
        try {
            // Needs the ISO T separator, so a value with a space between date and time ends up as
            // string.
            LocalDateTime.parse(value);
            return "datetime";
        } catch (RuntimeException e) {
            return "string";
        }
    }
}
