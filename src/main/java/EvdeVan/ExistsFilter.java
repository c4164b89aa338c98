/*
 * Builds an existence-test filter from a template element: it reads the element's attr, action and
 * item attributes into inherited FilterNode fields, fixes the operator to notnull, and throws
 * InvalidNodeException for an unknown attribute or when neither attr nor item is given.
 */
package EvdeVan;

import java.util.Enumeration;

class ExistsFilter extends FilterNode {

	static final NameSet existOperators = new NameSet("exist", "rsb:exist",
			"api:exist", "arc:exist", "exists", "notnull");

	private String name = null;

	public ExistsFilter(TemplateContext node) throws InvalidNodeException {

		this.context = node;

		// The matched operator name labels error messages and is returned by getName.
		name = existOperators.getName(node);

		value = null;

		for (Enumeration e = this.context.attributes.elements(); e.hasMoreElements();) {
			AttributeEntry param = (AttributeEntry) e.nextElement();

			String pname = param.getName();
			String pvalue = param.getValue();

			// Names match case-insensitively, so "ATTR" counts as attr.
			if (pname.equalsIgnoreCase("attr"))
				attribute = new FileAttribute(pvalue, this.context);
			else if (pname.equalsIgnoreCase("action"))
				action = pvalue;
			else if (pname.equalsIgnoreCase("item"))
				item = new FileAttribute(pvalue, this.context);
			else
				throw new InvalidNodeException(name, "Unknown attribute "
						+ pname + ".", this.context);
		}

		// Set whatever attributes were supplied.
		operator = "notnull";

		// Attribute or item must be specified
		if ((attribute == null && item == null))
			throw new InvalidNodeException(name,
					"Attribute 'attr' must be specified for " + name + ".",
					this.context);
	}

	@Override
	public String getName() {

		return (name);
	}
}
