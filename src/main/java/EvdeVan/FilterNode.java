package EvdeVan;

import java.util.Enumeration;

public abstract class FilterNode implements Directive {
    static final NameSet ELSE_NAMES = new NameSet("else", "rsb:else", "api:else", "arc:else");
    protected TemplateContext context;
    protected String value;
    protected FileAttribute attribute;
    protected FileAttribute item;
    protected String action;
    protected String operator;

    public abstract String getName();

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        connection.setLine(context.line);
        connection.enterDirective(this);
        try {
            XmlBuilder target = item == null ? connection.getCurrentNode() : connection.getInput(item.evaluate(connection));
            String found = target == null || attribute == null ? null : target.findValue(attribute.evaluate(connection), false);
            boolean holds = attribute == null ? target != null : found != null && (value == null || value.equals(found));
            if (!holds && "break".equalsIgnoreCase(action)) {
                throw new BreakException(context);
            }
            if (!holds && "continue".equalsIgnoreCase(action)) {
                throw new ContinueException(context);
            }
            for (Enumeration<TemplateContext> e = context.getChildren().elements(); e.hasMoreElements();) {
                TemplateContext child = e.nextElement();
                if (child.directive != null && holds != ELSE_NAMES.contains(child.getTag())) {
                    child.directive.execute(connection);
                }
            }
        } catch (ConnectorException2 ex) {
            connection.handleError(this, ex);
            throw ex;
        } finally {
            connection.exitDirective(this);
        }
    }
}
