/*
 * Each put walks the path after its first step, creating nested objects as needed, and stores the
 * value under the last step. toString writes the tree as compact JSON in insertion order.
 */
package EvdeVan;

import java.util.LinkedHashMap;
import java.util.Map;

// Builds a JSON object from "json/a/b" paths.
public class JsonBuilder {
    private final LinkedHashMap<String, Object> root = new LinkedHashMap<String, Object>();

    public void put(String path, String value, ClaimType type) {
        // Only NUMBER keeps the number type; every other ClaimType is written as a string.
        put(path, value, type == ClaimType.NUMBER ? JsonType.NUMBER : JsonType.STRING);
    }

    public void put(String path, String value, JsonType type) {
        String[] parts = StringUtil.trimSlashes(path).split("/");
        Map<String, Object> node = root;
        // Starting at 1 drops the leading step, so json/a/b stores key b inside object a. A
        // one-step path such as json stores at the top under json.
        for (int i = 1; i < parts.length - 1; i++)
            node = (Map<String, Object>) node.computeIfAbsent(parts[i], k -> new LinkedHashMap<String, Object>());
        // Strings are stored already quoted. Number values are written raw, so they must already
        // be valid JSON.
        node.put(parts[parts.length - 1], type == JsonType.STRING ? StringUtil.quoteJson(value, true) : value);
    }

    @Override
    public String toString() {
        return write(root);
    }

    private static String write(Map<String, Object> node) {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Object> entry : node.entrySet()) {
            sb.append(sb.length() > 1 ? "," : "").append(StringUtil.quoteJson(entry.getKey(), true)).append(':');
            sb.append(entry.getValue() instanceof Map ? write((Map<String, Object>) entry.getValue()) : entry.getValue());
        }
        return sb.append('}').toString();
    }
}
