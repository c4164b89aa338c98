/*
 * One node of a parsed template tree, holding its tag, prefix, name, attributes, links to its
 * parent and children, and the directive built for it; getAttribute and checkAttributes read the
 * attribute list, and executeChildren runs the children's directives in the order they were added.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.Vector;

public class TemplateContext {
    public Vector<AttributeEntry> attributes = new Vector<AttributeEntry>();
    public int line = -1;
    public MarkupParser source;
    /**
     * May stay null; executeChildren skips a child whose directive is null.
     */
    public Directive directive;
    public String includePath;
    private TemplateContext parent;
    /**
     * addChild does not set the child's parent, and setParent does not add this node to the
     * parent's children, so callers must keep both links in step.
     */
    private Vector<TemplateContext> children = new Vector<TemplateContext>();
    private String tag;
    private String prefix;
    private String name;

    public TemplateContext(TemplateContext parent, String tag, String prefix, String name) {
        this.parent = parent;
        this.tag = tag;
        this.prefix = prefix;
        this.name = name;
    }

    public TemplateContext getParent() {
        return parent;
    }

    public void setParent(TemplateContext parent) {
        this.parent = parent;
    }

    public Vector<TemplateContext> getChildren() {
        return children;
    }

    public void addChild(TemplateContext child) {
        children.addElement(child);
    }

    public String getTag() {
        return tag;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getName() {
        return name;
    }

    public String getAttribute(String attrName) {
        // Names compare ignoring case and the first match wins, so with duplicate names the later
        // entries are hidden; null when nothing matches.
        for (Enumeration<AttributeEntry> e = attributes.elements(); e.hasMoreElements();) {
            AttributeEntry entry = e.nextElement();
            if (entry.getName().equalsIgnoreCase(attrName)) {
                return entry.getValue();
            }
        }
        return null;
    }

    /**
     * Every attribute must equal one of the allowed names, ignoring case; with no names allowed,
     * any attribute fails, and the first unknown one throws.
     */
    public void checkAttributes(String... allowed) throws InvalidNodeException {
        for (Enumeration<AttributeEntry> e = attributes.elements(); e.hasMoreElements();) {
            String attrName = e.nextElement().getName();
            boolean known = false;
            for (String name : allowed) {
                known |= name.equalsIgnoreCase(attrName);
            }
            if (!known) {
                throw new InvalidNodeException(tag, "Unknown attribute " + attrName + ".", this);
            }
        }
    }

    public void executeChildren(ConnectionHandle connection) throws ConnectorException2 {
        for (Enumeration<TemplateContext> e = children.elements(); e.hasMoreElements();) {
            Directive child = e.nextElement().directive;
            if (child != null) {
                child.execute(connection);
            }
        }
    }
}
