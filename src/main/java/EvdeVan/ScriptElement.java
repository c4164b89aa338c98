/*
 * Runs a template element's children between enter and exit directive calls on the connection,
 * optionally only for certain request methods.
 */
package EvdeVan;

public class ScriptElement implements Directive {
    static final NameSet SCRIPT_NAMES = new NameSet("script", "rsb:script", "api:script", "arc:script");
    static final NameSet BLOCK_NAMES = new NameSet("case", "rsb:case", "api:case", "arc:case", "else", "rsb:else", "api:else", "arc:else");
    private TemplateContext node;
    private String method;

    public ScriptElement(TemplateContext node) throws InvalidNodeException {
        this.node = node;
        // Only script tags read a method attribute; other tags keep method null and so always run.
        if (SCRIPT_NAMES.contains(node.getTag())) {
            node.checkAttributes("method");
            method = node.getAttribute("method");
        }
    }

    public TemplateContext getNode() {
        return node;
    }

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        // The method list is matched by whole entries and ignores case. method "get, post" becomes
        // ",GET,POST,", which contains ",POST," for a Post request but has no entry for PUT.
        if (method != null && !(("," + method.replace(" ", "") + ",").toUpperCase().contains("," + connection.method.toUpperCase() + ","))) {
            return;
        }
        connection.setLine(node.line);
        connection.enterDirective(this);
        try {
            node.executeChildren(connection);
        } catch (ConnectorException2 ex) {
            // Errors are reported to the connection with this element and then rethrown, while
            // finally keeps every enter paired with an exit.
            connection.handleError(this, ex);
            throw ex;
        } finally {
            connection.exitDirective(this);
        }
    }
}
