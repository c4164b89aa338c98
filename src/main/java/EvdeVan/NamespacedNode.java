/*
 * Template directive, accepted under several equivalent names, that runs its child directives in
 * order. The constructor records the matched name, validates the parent and rejects any parent
 * whose tag is not in the allowed set. Execution sets the line, enters the directive and runs the
 * children. Errors go to the connection before being rethrown, and the finally block exits the
 * directive.
 */
package EvdeVan;

import java.util.Enumeration;

public class NamespacedNode
	implements Directive {
	private String resolvedName = null;

	private TemplateContext node;

	final static NameSet DEFAULT = new NameSet(
		"default",
		"rsb:default",
		"api:default",
		"arc:default");

	public NamespacedNode(TemplateContext node) throws InvalidNodeException {
		this.node = node;

		this.resolvedName = DEFAULT.getName(node);

		NodeValidator.validate(this.node.getParent());

		if (!NodeRules.PARENTS.contains(this.node.getParent().getTag())) {
			throw new InvalidNodeException(
				this.getResolvedName(),
				this.getResolvedName()
					+ " cannot be a child of "
					+ this.node.getParent().getName()
					+ ".",
				this.node);
		}
	}

	@Override
	public void execute(ConnectionHandle connection) throws ConnectorException2 {
		connection.setLine(this.node.line);
		connection.enterDirective(this);

		try {

			for (Enumeration list = this.node.getChildren().elements();
				list.hasMoreElements();
				) {
				Directive child =
					(Directive) ((TemplateContext) list.nextElement()).directive;
				// Children with no attached directive are skipped and do not stop the loop.
				if (child != null) {
					child.execute(connection);
				}
			}
		} catch (ConnectorException2 ex) {
			connection.handleError(this, ex);
			throw ex;
		} finally {
			connection.exitDirective(this);
		}
	}

	public String getResolvedName() {
		return this.resolvedName;
	}
}
