/*
 * Parses the input again on each readValue and follows xpath's steps through nested objects. A
 * step through anything other than an object gives null, and the value found is returned as text.
 */
package EvdeVan;

// Reads one value of a JSON text by its "/json/a/b" path.
public class JsonReader {
    private String input;
    private String xpath;

    public void setConfig(String config) {
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setXPath(String xpath) {
        this.xpath = xpath;
    }

    public String readValue() throws ConnectorException2 {
        Object node = JsonRowParser.read(input);
        for (String part : JsonRowParser.steps(xpath))
            node = node instanceof java.util.Map ? ((java.util.Map) node).get(part) : null;
        return node == null ? null : String.valueOf(node);
    }
}
