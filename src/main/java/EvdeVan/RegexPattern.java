/*
 * Wraps a compiled regular expression.
 */
package EvdeVan;

import java.util.regex.Pattern;

public class RegexPattern {
    private final Pattern pattern;

    public RegexPattern(String regex) {
        this(regex, 0);
    }

    // any option given makes the match ignore case
    public RegexPattern(String regex, int options) {
        this.pattern = Pattern.compile(regex, options == 0 ? 0 : Pattern.CASE_INSENSITIVE);
    }

    public boolean matches(String text) {
        // Looks for a match anywhere in the text rather than over the whole text; null never
        // matches.
        return text != null && pattern.matcher(text).find();
    }
}
