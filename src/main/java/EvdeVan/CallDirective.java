/*
 * Runs a call or push tag from a template. A call resolves its op, runs that operation on an input
 * item and, for each row the operation yields, runs the tag's children with that row as the
 * current item. A push without op writes one existing item to the output writer, and a push with
 * op writes every yielded row there. Errors go to the connection's handleError before being
 * rethrown, and enterDirective and exitDirective bracket each run.
 */
package EvdeVan;

public class CallDirective implements Directive {
    static final NameSet CALL_NAMES = new NameSet("call", "rsb:call", "api:call", "arc:call");
    static final NameSet PUSH_NAMES = new NameSet("push", "rsb:push", "api:push", "arc:push");
    private TemplateContext node;
    private boolean push;
    private FileAttribute operation;
    private FileAttribute input;
    private FileAttribute output;
    private FileAttribute item;

    public CallDirective(TemplateContext node) throws InvalidNodeException {
        this.node = node;
        push = PUSH_NAMES.contains(node.getTag());
        if (push) {
            // Push tags take op, input and item; call tags take op, input, output and out.
            node.checkAttributes("op", "input", "item");
        } else {
            node.checkAttributes("op", "input", "output", "out");
        }
        operation = optional("op");
        input = optional("input");
        // When out is present it is used in place of output.
        output = optional(node.getAttribute("out") != null ? "out" : "output");
        item = optional("item");
        // Only a call needs op; a push without op pushes an item that already exists.
        if (operation == null && !push) {
            throw new InvalidNodeException(node.getTag(), "Attribute 'op' must be specified for " + node.getTag() + ".", node);
        }
    }

    private FileAttribute optional(String attrName) throws InvalidNodeException {
        String text = node.getAttribute(attrName);
        return text == null ? null : new FileAttribute(text, node);
    }

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        connection.setLine(node.line);
        connection.enterDirective(this);
        try {
            NodeWriter writer = connection.getWriter();
            if (operation == null) {
                // A push with no item attribute writes the current node.
                XmlBuilder pushed = item == null ? connection.getCurrentNode() : connection.getInput(item.evaluate(connection));
                if (pushed == null) {
                    throw new ConnectorException2(node.getTag(), "The item " + item + " could not be found.");
                }
                pushItem(connection, writer, pushed);
                return;
            }
            // Without an input attribute, the operation runs on the current node.
            XmlBuilder in = input == null ? connection.getCurrentNode() : connection.getInput(input.evaluate(connection));
            if (in == null) {
                throw new ConnectorException2(node.getTag(), "The input item " + input + " could not be found.");
            }
            String outName = output == null ? null : output.evaluate(connection);
            // The flag is a one-element array because the lambda can capture only effectively
            // final locals. After a break the operation still delivers rows, but the body is
            // skipped for them.
            boolean[] stopped = new boolean[1];
            connection.invoke(operation.evaluate(connection), in, (ctx, row) -> {
                if (push) {
                    pushItem(ctx, writer, row);
                } else if (!stopped[0]) {
                    stopped[0] = runBody(ctx, in, outName, row);
                }
            }, null, null);
        } catch (ConnectorException2 ex) {
            connection.handleError(this, ex);
            throw ex;
        } finally {
            connection.exitDirective(this);
        }
    }

    private boolean runBody(ConnectionHandle connection, XmlBuilder in, String outName, XmlBuilder row) throws ConnectorException2 {
        // The row is copied and parented to the input item, and it is stored under the output name
        // when one is given before it becomes the current item.
        XmlBuilder current = XmlBuilder.copy(row, true);
        current.setParent(in);
        if (outName != null) {
            connection.setItem(outName, current);
        }
        connection.pushItem(current);
        try {
            node.executeChildren(connection);
        } catch (ContinueException ex) {
            return false;
        } catch (BreakException ex) {
            return true;
        } finally {
            connection.popItem();
        }
        return false;
    }

    private void pushItem(ConnectionHandle connection, NodeWriter writer, XmlBuilder pushed) throws ConnectorException2 {
        if (writer == null) {
            throw new ConnectorException2(node.getTag(), "There is no output to push the item to.");
        }
        // The copyOnPush setting decides whether the writer gets a copy or the item itself.
        writer.writeTo(connection, connection.settings.copyOnPush ? XmlBuilder.copy(pushed, true) : pushed);
    }
}
