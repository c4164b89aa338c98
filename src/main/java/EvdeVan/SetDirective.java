/*
 * Runs a template directive, named set, rsb:set, api:set or arc:set, that writes one value into an
 * XmlBuilder: the constructor turns the node's attributes into FileAttribute objects once, and
 * execute evaluates them against the connection on each run.
 */
package EvdeVan;

public class SetDirective implements Directive {
    static final NameSet SET_NAMES = new NameSet("set", "rsb:set", "api:set", "arc:set");
    private TemplateContext node;
    private FileAttribute attr;
    private FileAttribute value;
    private FileAttribute item;

    public SetDirective(TemplateContext node) throws InvalidNodeException {
        this.node = node;
        node.checkAttributes("attr", "value", "item");
        if (node.getAttribute("attr") == null) {
            throw new InvalidNodeException(node.getTag(), "Attribute 'attr' must be specified for " + node.getTag() + ".", node);
        }
        attr = new FileAttribute(node.getAttribute("attr"), node);
        // A missing value attribute sets the name to the empty string.
        value = new FileAttribute(node.getAttribute("value") == null ? "" : node.getAttribute("value"), node);
        item = node.getAttribute("item") == null ? null : new FileAttribute(node.getAttribute("item"), node);
    }

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        connection.setLine(node.line);
        String name = attr.evaluate(connection);
        // The target is chosen in order: the output named by item, if there is one; else, when the
        // name holds a dot after its first character and the text before it names an input, that
        // input, with only the rest as the name; else the current node. For "row.total" with an
        // input "row", the value goes to "total" on that input.
        XmlBuilder target = item == null ? null : connection.getOutput(item.evaluate(connection));
        int dot = name.indexOf('.');
        if (target == null && dot > 0 && connection.getInput(name.substring(0, dot)) != null) {
            target = connection.getInput(name.substring(0, dot));
            name = name.substring(dot + 1);
        }
        if (target == null) {
            target = connection.getCurrentNode();
        }
        target.setValue(name, value.evaluate(connection));
    }
}
