/*
 * A print directive that evaluates its accumulated text as an expression, writes the result, then
 * runs its child nodes.
 */
package EvdeVan;

public class PrintElement implements Directive {
    static final NameSet PRINT_NAMES = new NameSet("print", "rsb:print", "api:print", "arc:print");
    private TemplateContext node;
    private StringBuffer text = new StringBuffer();
    private FileAttribute expression = null;

    public PrintElement(ScriptNode node) throws InvalidNodeException {
        this.node = node;
        node.checkAttributes();
        text.append(node.text);
    }

    public void appendText(String more) {
        text.append(more);
        // Clearing the cached expression forces it to be rebuilt from the longer text on the next
        // execute.
        expression = null;
    }

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        connection.setLine(node.line);
        // Built only once and reused until more text arrives.
        if (expression == null) {
            expression = new FileAttribute(text.toString(), node);
        }
        connection.write(expression.evaluate(connection));
        node.executeChildren(connection);
    }
}
