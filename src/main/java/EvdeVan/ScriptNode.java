/*
 * A template element built by the markup parser, recording its namespace URI, attributes,
 * namespace declarations, source parser and position. Its names go to the TemplateContext
 * constructor, and the other inherited fields are set here.
 */
package EvdeVan;

import java.util.Vector;

public class ScriptNode extends TemplateContext {
    public StringBuffer text = new StringBuffer();
    public String namespaceUri;
    public Vector namespaces;
    public int column;

    public ScriptNode(ScriptNode parent, String namespaceUri, String qName, String prefix, String localName, Vector attributes, Vector namespaces, int column, int offset, MarkupParser parser, int line) {
        super(parent, qName, prefix, localName);
        this.namespaceUri = namespaceUri;
        this.attributes = attributes;
        this.namespaces = namespaces;
        this.column = column;
        this.source = parser;
        this.line = line;
    }
}
