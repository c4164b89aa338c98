package EvdeVan;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects a base, path segments and query pairs, and joins them only in build, so segments and
 * pairs may be added in any order.
 */
public class UrlBuilder {
    private final String baseUrl;
    private final List<String> segments = new ArrayList<String>();
    private final List<String[]> query = new ArrayList<String[]>();

    public UrlBuilder(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Segments keep call order; a null array throws NullPointerException in the loop.
     */
    public UrlBuilder addPathSegments(String[] segments) {
        for (String segment : segments)
            this.segments.add(segment);
        return this;
    }

    public UrlBuilder addQuery(String name, String value) {
        // Pairs keep call order and duplicates; nothing is merged by name.
        query.add(new String[] { name, value });
        return this;
    }

    // encode: the path segments and query values are URL-encoded
    public String build(boolean encode) {
        StringBuilder url = new StringBuilder(baseUrl);
        for (String segment : segments)
            url.append(url.charAt(url.length() - 1) == '/' ? "" : "/").append(encode ? URLEncoder.encode(segment, StandardCharsets.UTF_8) : segment);
        // The first pair gets "?" unless the URL already holds one, the rest get "&". Only values
        // are encoded, never names: ("q", "a b") gives "?q=a+b".
        for (String[] pair : query)
            url.append(url.indexOf("?") < 0 ? "?" : "&").append(pair[0]).append('=').append(encode ? URLEncoder.encode(pair[1], StandardCharsets.UTF_8) : pair[1]);
        return url.toString();
    }
}
