/*
 * Quotes names by putting them into a String.format pattern. DEFAULT wraps names in double quotes
 * and uses ? as its parameter marker.
 */
package EvdeVan;

// How a target database writes names and parameters.
public class Dialect {
    public static final Dialect DEFAULT = new Dialect("\"%s\"", "?");

    private final String quoteFormat;
    private final String parameterMarker;
    private final boolean[] flags;

    public Dialect(String quoteFormat, String parameterMarker, boolean... flags) {
        this.quoteFormat = quoteFormat;
        this.parameterMarker = parameterMarker;
        this.flags = flags;
    }

    public Dialect copy() {
        // The flags are cloned, so changing the copy's flags leaves the original's alone.
        return new Dialect(quoteFormat, parameterMarker, flags.clone());
    }

    public String quote(String name) {
        // The name is a format argument, not part of the pattern, so a % inside it is copied
        // unchanged.
        return String.format(quoteFormat, name);
    }
}
