/*
 * Implements a select element. The value attribute is evaluated once and compared, in document
 * order, with each case child's evaluated value. The first exact match runs; if none matches, a
 * remembered fallback child runs. The constructor checks that the select and every case child
 * carry a value, so a bad template fails when it is built, not when it runs.
 */
package EvdeVan;

import java.util.Enumeration;

public class SelectDirective implements Directive {
    static final NameSet SELECT_NAMES = new NameSet("select", "rsb:select", "api:select", "arc:select");
    static final NameSet CASE_NAMES = new NameSet("case", "rsb:case", "api:case", "arc:case");
    private TemplateContext node;
    private FileAttribute value;

    public SelectDirective(TemplateContext node) throws InvalidNodeException {
        this.node = node;
        node.checkAttributes("value");
        if (node.getAttribute("value") == null) {
            throw new InvalidNodeException(node.getTag(), "Attribute 'value' must be specified for " + node.getTag() + ".", node);
        }
        value = new FileAttribute(node.getAttribute("value"), node);
        for (Enumeration<TemplateContext> e = node.getChildren().elements(); e.hasMoreElements();) {
            TemplateContext child = e.nextElement();
            if (CASE_NAMES.contains(child.getTag()) && child.getAttribute("value") == null) {
                throw new InvalidNodeException(child.getTag(), "Attribute 'value' must be specified for " + child.getTag() + ".", child);
            }
        }
    }

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        connection.setLine(node.line);
        String selected = value.evaluate(connection);
        Directive fallback = null;
        for (Enumeration<TemplateContext> e = node.getChildren().elements(); e.hasMoreElements();) {
            TemplateContext child = e.nextElement();
            if (CASE_NAMES.contains(child.getTag())) {
                // The comparison is exact and case-sensitive via equals. Case values are
                // re-evaluated on every execution, so they can depend on connection state.
                if (new FileAttribute(child.getAttribute("value"), child).evaluate(connection).equals(selected)) {
                    child.directive.execute(connection);
                    // Returning here skips the later cases and the fallback.
                    return;
                }
            } else if (child.directive instanceof NamespacedNode) {
                // Any non-case child whose directive is a NamespacedNode becomes the fallback, and
                // if there are several, the last one wins. Example: value "c" with cases "a" and
                // "b" runs this fallback.
                fallback = child.directive;
            }
        }
        if (fallback != null) {
            fallback.execute(connection);
        }
    }
}
