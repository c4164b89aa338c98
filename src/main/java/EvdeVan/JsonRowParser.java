/*
 * Parses text with Jackson into plain maps, lists, strings and nulls, then collects the nodes each
 * repeat path reaches and builds one XmlBuilder for each node. The setters, called before parse,
 * decide whether a node's own values are flattened into its item, whether _repeatPath is recorded,
 * and which character joins nested names. steps and read are shared with JsonReader.
 */
package EvdeVan;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

// Turns a JSON text into items: one per element at each repeat path, nested names joined by the delimiter,
// and each path of the element map added under its name.
public class JsonRowParser {
    private static final JsonFactory FACTORY = new JsonFactory();
    private boolean getAllRepeatElementTags = true;
    private Map<String, String> elementMap = new HashMap<String, String>();
    private boolean pushRepeatPath = true;
    private char pathDelimiter = '_';
    private boolean allowMultiplePathAttrs;
    private List<String> repeatPaths = Collections.singletonList("/json");

    public void setGetAllRepeatElementTags(boolean getAllRepeatElementTags) {
        this.getAllRepeatElementTags = getAllRepeatElementTags;
    }

    public void setElementMap(Map<String, String> elementMap) {
        this.elementMap = elementMap;
    }

    public void setPushRepeatPath(boolean pushRepeatPath) {
        this.pushRepeatPath = pushRepeatPath;
    }

    public void setPathDelimiter(char pathDelimiter) {
        this.pathDelimiter = pathDelimiter;
    }

    public void setAllowMultiplePathAttrs(boolean allowMultiplePathAttrs) {
        this.allowMultiplePathAttrs = allowMultiplePathAttrs;
    }

    public void setRepeatPath(String repeatPath) {
        this.repeatPaths = Collections.singletonList(repeatPath);
    }

    public void setRepeatPaths(List<String> repeatPaths) {
        this.repeatPaths = repeatPaths;
    }

    public List<XmlBuilder> parse(String json) throws ConnectorException2 {
        Object root = read(json);
        List<XmlBuilder> items = new ArrayList<XmlBuilder>();
        for (String repeatPath : repeatPaths) {
            List<String> repeat = steps(repeatPath);
            List<Object> elements = new ArrayList<Object>();
            select(root, repeat, 0, elements);
            for (Object element : elements) {
                XmlBuilder item = new XmlBuilder();
                // With getAllRepeatElementTags off, object elements get only their mapped paths,
                // while non-object elements are still added.
                if (getAllRepeatElementTags || !(element instanceof Map))
                    add(item, element instanceof Map || repeat.isEmpty() ? "" : repeat.get(repeat.size() - 1), element);
                if (pushRepeatPath)
                    item.setValue("_repeatPath", repeatPath);
                for (Map.Entry<String, String> entry : elementMap.entrySet()) {
                    List<String> path = steps(entry.getKey());
                    // A mapped path that starts with the repeat path is resolved from the current
                    // element. Any other mapped path is resolved from the root, so it gives the
                    // same value on every item.
                    boolean inside = path.size() >= repeat.size() && path.subList(0, repeat.size()).equals(repeat);
                    List<Object> found = new ArrayList<Object>();
                    select(inside ? element : root, inside ? path.subList(repeat.size(), path.size()) : path, 0, found);
                    // Without allowMultiplePathAttrs, the scan stops at the first non-string after
                    // the first match. Every string before that stop is passed to setNamedValue,
                    // and non-strings are never stored.
                    for (int i = 0; i < found.size() && (i == 0 || allowMultiplePathAttrs || found.get(i) instanceof String); i++) {
                        if (found.get(i) instanceof String)
                            item.setNamedValue(entry.getValue(), (String) found.get(i));
                    }
                }
                items.add(item);
            }
        }
        return items;
    }

    private void add(XmlBuilder item, String name, Object node) {
        // Names are joined with the delimiter: {"a":[{"b":"1"}]} gives a_0_b with list positions
        // counted from 0, while {"t":["x","y"]} gives t indexed 1 and 2.
        if (node instanceof Map) {
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) node).entrySet())
                add(item, name.isEmpty() ? entry.getKey() : name + pathDelimiter + entry.getKey(), entry.getValue());
        } else if (node instanceof List) {
            List<Object> list = (List<Object>) node;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) instanceof Map || list.get(i) instanceof List)
                    add(item, name + pathDelimiter + i, list.get(i));
                else
                    item.setIndexedValue(name, (String) list.get(i), i + 1);
            }
        } else if (node != null) {
            item.setNamedValue(name, (String) node);
        }
    }

    // the nodes at a path; a list on the way, or at its end, gives its elements
    private static void select(Object node, List<String> steps, int index, List<Object> found) {
        // Lists are passed through: each element is searched with the same step, so a path crosses
        // arrays at any depth. At the end of the path, a list yields its non-null elements rather
        // than itself.
        if (node instanceof List) {
            for (Object element : (List<Object>) node) {
                if (index < steps.size())
                    select(element, steps, index, found);
                else if (element != null)
                    found.add(element);
            }
        } else if (index == steps.size()) {
            if (node != null)
                found.add(node);
        } else if (node instanceof Map) {
            select(((Map<String, Object>) node).get(steps.get(index)), steps, index + 1, found);
        }
    }

    // "/json/value/[@odata.nextLink]" as the keys value, @odata.nextLink
    static List<String> steps(String path) {
        List<String> steps = new ArrayList<String>();
        // Empty steps from doubled slashes are dropped. json is removed only as the first step, so
        // /json gives no steps and selects the root.
        for (String step : StringUtil.trimSlashes(path).split("/")) {
            if (step.startsWith("[@") && step.endsWith("]"))
                step = step.substring(1, step.length() - 1);
            if (!step.isEmpty())
                steps.add(step);
        }
        if (!steps.isEmpty() && steps.get(0).equals("json"))
            steps.remove(0);
        return steps;
    }

    static Object read(String json) throws ConnectorException2 {
        // Null or blank text parses as an empty object, so parse gives one item for the default
        // path and JsonReader returns null.
        try (JsonParser parser = FACTORY.createParser(json == null || json.trim().isEmpty() ? "{}" : json)) {
            parser.nextToken();
            return readNode(parser);
        } catch (Exception e) {
            throw new ConnectorException(ErrorCode.DATA_SOURCE, "The answer is not valid JSON: " + ExceptionMessages.getMessage(e), e);
        }
    }

    private static Object readNode(JsonParser parser) throws Exception {
        JsonToken token = parser.currentToken();
        if (token == JsonToken.START_OBJECT) {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            // readNode leaves the parser on the value's last token, so nextToken here moves to the
            // next field name or to END_OBJECT.
            while (parser.nextToken() == JsonToken.FIELD_NAME) {
                String name = parser.currentName();
                parser.nextToken();
                map.put(name, readNode(parser));
            }
            return map;
        }
        if (token == JsonToken.START_ARRAY) {
            List<Object> list = new ArrayList<Object>();
            while (parser.nextToken() != JsonToken.END_ARRAY)
                list.add(readNode(parser));
            return list;
        }
        // Every scalar, numbers and booleans included, is kept as its text, so 12.50 stays
        // "12.50"; JSON null becomes Java null.
        return token == JsonToken.VALUE_NULL ? null : parser.getText();
    }
}
