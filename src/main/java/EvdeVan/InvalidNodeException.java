/*
 * Reports an error about a template node. A null tag name becomes rsb:script, and the node's line
 * is appended when it is 0 or more.
 */
package EvdeVan;

public class InvalidNodeException extends ConnectorException2 {
    private TemplateContext node;

    public InvalidNodeException(String tagName, String message, TemplateContext node) {
        super(tagName == null ? "rsb:script" : tagName, node == null || node.line < 0 ? message : message + " (line " + node.line + ")");
        this.node = node;
    }

    public TemplateContext getNode() {
        return node;
    }
}
