/*
 * Gathers what an info element of a script template describes: its own attributes, plus one
 * attribute set for each attr, input and output child, kept in three lists in document order.
 * Print children are skipped and any other child is an error. Executing the directive stores it on
 * the connection as its info. The of method searches a script's node tree depth-first and returns
 * the first node directive that is an InfoDirective.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.Vector;

public class InfoDirective implements Directive {
    static final NameSet INFO_NAMES = new NameSet("info", "rsb:info", "api:info", "arc:info");
    private XmlBuilder attributes = new XmlBuilder();
    private Vector<XmlBuilder> columns = new Vector<XmlBuilder>();
    private Vector<XmlBuilder> inputs = new Vector<XmlBuilder>();
    private Vector<XmlBuilder> outputs = new Vector<XmlBuilder>();

    public InfoDirective(TemplateContext node) throws InvalidNodeException {
        copyAttributes(node, attributes);
        for (Enumeration<TemplateContext> e = node.getChildren().elements(); e.hasMoreElements();) {
            TemplateContext child = e.nextElement();
            XmlBuilder entry = new XmlBuilder();
            // Attributes are copied before the child is sorted, so an attr, input or output child
            // without a name fails here.
            copyAttributes(child, entry);
            if (child.getName().equals("attr")) {
                columns.add(entry);
            } else if (child.getName().equals("input")) {
                inputs.add(entry);
            } else if (child.getName().equals("output")) {
                outputs.add(entry);
            } else if (!PrintElement.PRINT_NAMES.contains(child.getTag())) {
                throw new InvalidNodeException(node.getTag(), "Unknown element " + child.getTag() + " in " + node.getTag() + ".", child);
            }
        }
    }

    private static void copyAttributes(TemplateContext node, XmlBuilder target) throws InvalidNodeException {
        for (Enumeration<AttributeEntry> e = node.attributes.elements(); e.hasMoreElements();) {
            AttributeEntry entry = e.nextElement();
            target.setValue(entry.getName(), entry.getValue());
        }
        // Only attr, input and output nodes need a name; the info node itself passes without one.
        if ((node.getName().equals("attr") || node.getName().equals("input") || node.getName().equals("output")) && target.getValue("name", false) == null) {
            throw new InvalidNodeException(node.getTag(), "Attribute 'name' must be specified for " + node.getTag() + ".", node);
        }
    }

    public static InfoDirective of(ScriptProvider script) {
        return find(script.getRootElement().getNode());
    }

    private static InfoDirective find(TemplateContext node) {
        // A node's own directive is checked before its descendants, and children are searched in
        // order. A null result means there is no info anywhere in the tree.
        if (node.directive instanceof InfoDirective) {
            return (InfoDirective) node.directive;
        }
        for (Enumeration<TemplateContext> e = node.getChildren().elements(); e.hasMoreElements();) {
            InfoDirective found = find(e.nextElement());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public XmlBuilder getAttributes() {
        return attributes;
    }

    public Vector<XmlBuilder> getColumns() {
        return columns;
    }

    public Vector<XmlBuilder> getInputs() {
        return inputs;
    }

    public Vector<XmlBuilder> getOutputs() {
        return outputs;
    }

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        connection.info = this;
    }
}
