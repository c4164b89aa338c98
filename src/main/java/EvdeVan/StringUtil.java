package EvdeVan;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * The position of a name in this list is the code certStoreType returns, so the entries must
     * keep their order.
     */
    private static final List<String> CERT_STORE_TYPES = Arrays.asList("USER", "MACHINE", "PFXFILE", "PFXBLOB", "JKSFILE", "JKSBLOB", "PEMKEY_FILE", "PEMKEY_BLOB");
    /**
     * Matches a placeholder such as {0} or {12}, with the decimal index in group 1.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)\\}");

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static String defaultIfEmpty(String value, String defaultValue) {
        return isNullOrEmpty(value) ? defaultValue : value;
    }

    public static boolean equalsIgnoreCase(Object first, Object second) {
        return first == null ? second == null : second != null && first.toString().equalsIgnoreCase(second.toString());
    }

    /**
     * Compares the whole rest of name from offset with the whole rest of other from otherOffset,
     * ignoring case, so a prefix alone never matches; matchesName("t.Col", 2, "COL", 0) is true.
     */
    public static boolean matchesName(String name, int offset, String other, int otherOffset) {
        int length = name.length() - offset;
        return length == other.length() - otherOffset && name.regionMatches(true, offset, other, otherOffset, length);
    }

    public static boolean startsWith(String text, String prefix) {
        return startsWith(text, prefix, false);
    }

    public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
        // Null text gives false, but a null prefix throws.
        return text != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
        // A suffix longer than the text gives a negative offset, which regionMatches answers with
        // false.
        return text != null && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
    }

    public static boolean contains(String text, String part, boolean ignoreCase) {
        return text != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
    }

    public static boolean containsIgnoreCase(String text, String part) {
        return contains(text, part, true);
    }

    public static boolean contains(String[] values, String value) {
        return contains(values, value, true);
    }

    public static boolean contains(String[] values, String value, boolean ignoreCase) {
        for (String candidate : values) {
            // Only the case-insensitive branch tolerates null entries; the other calls equals on
            // each entry.
            if (ignoreCase ? equalsIgnoreCase(candidate, value) : candidate.equals(value)) {
                return true;
            }
        }
        return false;
    }

    public static String getMessage(Throwable error) {
        return ExceptionMessages.getMessage(error);
    }

    public static String asString(Object value) {
        return value == null ? null : value.toString();
    }

    public static String booleanToString(boolean value) {
        return String.valueOf(value);
    }

    /**
     * Null, empty or blank input gives the default. Only "true" or "false" in any case is
     * accepted, so "1" or "yes" throws.
     */
    public static boolean toBoolean(Object value, boolean defaultValue) throws ConnectorException2 {
        String text = trimmed(value);
        if (text.isEmpty()) {
            return defaultValue;
        }
        if (!text.equalsIgnoreCase("true") && !text.equalsIgnoreCase("false")) {
            throw new ConnectorException2("DATA_SOURCE", "Not a boolean value: " + text);
        }
        return text.equalsIgnoreCase("true");
    }

    public static int toInt(Object value) throws ConnectorException2 {
        // No default is passed, so null or blank input reaches the parser and is reported as "Not
        // a number".
        return parse(value, null, Integer::valueOf).intValue();
    }

    public static int toInt(Object value, int defaultValue) throws ConnectorException2 {
        return parse(value, defaultValue, Integer::valueOf).intValue();
    }

    public static short toShort(Object value, short defaultValue) throws ConnectorException2 {
        return parse(value, defaultValue, Short::valueOf).shortValue();
    }

    public static double toDouble(Object value, double defaultValue) throws ConnectorException2 {
        return parse(value, defaultValue, Double::valueOf).doubleValue();
    }

    /**
     * Blank input returns the default only when one is given. Out-of-range text such as
     * "3000000000" for Integer or "40000" for Short also fails parsing and is rethrown as
     * ConnectorException2.
     */
    private static Number parse(Object value, Number defaultValue, Function<String, Number> parser) throws ConnectorException2 {
        String text = trimmed(value);
        if (text.isEmpty() && defaultValue != null) {
            return defaultValue;
        }
        try {
            return parser.apply(text);
        } catch (NumberFormatException e) {
            throw new ConnectorException2("DATA_SOURCE", "Not a number: " + text, e);
        }
    }

    private static String trimmed(Object value) {
        return value == null ? "" : value.toString().trim();
    }

    public static String toLowerCase(String value) {
        return value == null ? null : value.toLowerCase();
    }

    public static String normalize(String value) {
        return value == null ? null : value.trim();
    }

    public static String sanitizeName(String name) {
        return name.replaceAll("[^A-Za-z0-9_]", "_");
    }

    public static String normalizePath(String path) {
        return path.replace('\\', '/');
    }

    public static String normalizeAddress(String address) {
        return address.toUpperCase();
    }

    /**
     * Strips every repeat of the character at both ends, so trimChar("//a/b//", '/') gives "a/b"
     * and "///" gives "".
     */
    public static String trimChar(String text, char trimmed) {
        return trimEnd(removeLeading(text, trimmed), trimmed);
    }

    public static String trimEnd(String text, char trimmed) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == trimmed) {
            end--;
        }
        return text.substring(0, end);
    }

    public static String removeLeading(String text, char trimmed) {
        int start = 0;
        while (start < text.length() && text.charAt(start) == trimmed) {
            start++;
        }
        return text.substring(start);
    }

    public static String trimSlashes(String text) {
        return trimChar(text, '/');
    }

    public static String getHost(String url) {
        String rest = url.substring(url.indexOf("://") + 3);
        int slash = rest.indexOf('/');
        return slash < 0 ? rest : rest.substring(0, slash);
    }

    /**
     * Replaces {n} with args[n]; an index past the arguments is left as written, so
     * format("{0}-{2}", "a", "b") gives "a-{2}". A null argument becomes "null", and too many
     * digits for an int make parseInt throw.
     */
    public static String format(String pattern, String... args) {
        Matcher matcher = PLACEHOLDER.matcher(pattern);
        StringBuilder sb = new StringBuilder();
        while (matcher.find()) {
            int index = Integer.parseInt(matcher.group(1));
            // quoteReplacement keeps any $ or \ in an argument literal instead of reading it as a
            // group reference.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(index < args.length ? String.valueOf(args[index]) : matcher.group()));
        }
        return matcher.appendTail(sb).toString();
    }

    public static String stripCurrencyFormat(String value) {
        return value.replaceAll("[^0-9.\\-]", "");
    }

    public static String quoteJson(String value, boolean addQuotes) {
        return addQuotes ? "\"" + escape(value) + "\"" : escape(value);
    }

    public static String escape(String value) {
        return JsonEscaper.escape(value);
    }

    public static String urlEncode(String value) {
        // URLEncoder does form encoding with "+" for a space. A literal "+" is already %2B at that
        // point, so only spaces turn into %20.
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20");
    }

    public static String base64UrlEncode(String value) {
        return base64UrlEncode(value.getBytes(StandardCharsets.UTF_8));
    }

    public static String base64UrlEncode(byte[] bytes) {
        // Uses the URL-safe alphabet ("-" and "_") and drops the trailing "=" padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static String[] split(String text, String separator) {
        return split(text, false, separator);
    }

    public static String[] split(String text, boolean trim, String separator) {
        return split(text, trim, separator, false);
    }

    public static String[] split(String text, boolean trim, String separator, boolean removeEmpty) {
        List<String> parts = new ArrayList<>();
        if (text != null) {
            // Pattern.quote makes a separator such as "." literal, and limit -1 keeps trailing
            // empty parts, so "a,,b," gives ["a", "", "b", ""]. Null text gives an empty array.
            for (String part : text.split(Pattern.quote(separator), -1)) {
                part = trim ? part.trim() : part;
                if (!removeEmpty || !part.isEmpty()) {
                    parts.add(part);
                }
            }
        }
        return parts.toArray(new String[0]);
    }

    public static String join(String separator, Collection<?> values) {
        return join(separator, values.toArray());
    }

    public static String join(String separator, Object[] values) {
        return join(separator, values, false);
    }

    public static String join(String separator, Object[] values, boolean skipEmpty) {
        StringBuilder sb = new StringBuilder();
        for (Object value : values) {
            if (skipEmpty && isNullOrEmpty(asString(value))) {
                continue;
            }
            sb.append(sb.length() > 0 ? separator : "").append(value);
        }
        return sb.toString();
    }

    public static String[] toStringArray(Collection<?> values) {
        return values.stream().map(StringUtil::asString).toArray(String[]::new);
    }

    public static List<String> keyList(Map<?, ?> map) {
        return keyList(map, false);
    }

    public static List<String> keyList(Map<?, ?> map, boolean sorted) {
        List<String> keys = new ArrayList<>();
        for (Object key : map.keySet()) {
            // Every key must be a String, or the cast throws ClassCastException.
            keys.add((String) key);
        }
        if (sorted) {
            Collections.sort(keys);
        }
        return keys;
    }

    public static <T> void addAll(List<T> target, Collection<? extends T> values) {
        target.addAll(values);
    }

    public static <T> void addAll(List<T> target, T[] values) {
        Collections.addAll(target, values);
    }

    public static void copyProperties(Properties2 source, Properties2 target, boolean overwrite) throws ConnectorException2 {
        for (String name : source.getNames()) {
            // Without overwrite, a name is copied only when the target holds no values for it.
            // Values are copied index by index.
            if (overwrite || target.getValueCount(name) == 0) {
                for (int i = 0; i < source.getValueCount(name); i++) {
                    target.setIndexedValue(name, source.getIndexedValue(name, i), i);
                }
            }
        }
    }

    // the first half of the arguments are names, the second half their default values
    public static void setDefaults(Properties2 target, String... namesThenValues) throws ConnectorException2 {
        // An odd argument count leaves the last argument unused. setDefaults(t, "a", "b", "1",
        // "2") sets a to "1" and b to "2" where they are empty. Null defaults are skipped.
        int count = namesThenValues.length / 2;
        for (int i = 0; i < count; i++) {
            String value = namesThenValues[count + i];
            if (value != null && isNullOrEmpty(target.getValue(namesThenValues[i]))) {
                target.setValue(namesThenValues[i], value);
            }
        }
    }

    public static String newGuid() {
        return UUID.randomUUID().toString();
    }

    // unknown names give 99, the automatic store type
    public static int certStoreType(String name) {
        // Matching ignores case, so "pfxfile" gives 2. A null name becomes "null" and gets 99.
        int index = CERT_STORE_TYPES.indexOf(String.valueOf(name).toUpperCase());
        return index < 0 ? 99 : index;
    }

    public static String getSystemProperty(String name, String defaultValue) {
        return System.getProperty(name, defaultValue);
    }

    public static FileAccess getFileAccess(ConnectionProperties2 context) {
        return new FileAccess();
    }

    /**
     * wait needs the monitor's lock. Zero millis waits until notified, and a negative value
     * throws. An interrupt ends the wait early with the thread's interrupt flag set again.
     */
    public static void waitMillis(Object monitor, long millis) {
        synchronized (monitor) {
            try {
                monitor.wait(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
