/*
 * Models a tree node with a parent link and two-way sibling links, and resolves path steps such as
 * ., .., name, name[2], name[@id='5'], name[last()-1] and name[type] against it. select reads one
 * step from a PathStep and finds the matching child, or checks this node when self is true. It
 * then advances the PathStep and recurses into the node it found. The child, name and attribute
 * accessors here return 0, null or empty values, so selection finds children only where those
 * accessors return them. getPath works the other way, building a string like /item[2] from the
 * root down.
 */
package EvdeVan;

class PathNode extends BaseEntry {
	
	// Fields
	private PathNode parent = null;
	
	private PathNode nextSibling = null;
	
	private PathNode previousSibling = null;
	
	// Properties

	public PathNode getParent() {
		return parent;
	}
	
	public void setParent(PathNode value) {
		this.parent = value;
	}
	
	public int getChildCount() {
		return 0;
	}
	
	public PathNode getFirstChild() {
		return null;
	}
	
	public PathNode getLastChild() {
		return null;
	}
	
	public String getLocalName() {
		return "";
	}
	
	public String getNamespaceUri() {
		return "";
	}

	public int getDepth() {
		return 0;
	}

	public PathNode getNextSibling() {
		return this.nextSibling;
	}
	
	public void setNextSibling(PathNode value) {
		this.nextSibling = value;
		
		if (this.nextSibling != null) {			
			// Keeps the link two-way, because the new next sibling is made to point back here.
			this.nextSibling.previousSibling = this;
		}		
	}

	public void setPreviousSibling(PathNode value) {
		this.previousSibling = value;

		if (this.previousSibling != null) {			
			this.previousSibling.nextSibling = this;
		}		
	}
	
	// Methods
	
	public void appendChild(PathNode child) {}
	
	public void insertChild(PathNode child, int position) {}
	
	public AttributeMap getAttributeList() {
		return null;
	}
	
	public AttributeMap getAttributeMap() {
		return null;
	}
	
	public boolean matchesAttribute(String name, String value) {
		
		AttributeMap attributes = getAttributeMap();
		
		if (attributes == null) {			
			return false;
		}
		
		Attribute item = attributes.getAttribute(name);
		
		if (item == null) {			
			return false;
		}
		
		// The attribute must exist, and its value is compared ignoring case, so an empty value
		// matches only an empty attribute value.
		return value.equalsIgnoreCase(item.getValue());
	}
	
	public boolean matchesAttributeOrAny(String name, String value) {
		
		AttributeMap attributes = getAttributeMap();
		
		if (attributes == null) {
			return false;
		}
		
		Attribute item = attributes.getAttribute(name);
		
		if (item == null) {	
			return false;
		}
		
		return (value == null) || value.equalsIgnoreCase(item.getValue());
	}
	
	public boolean matchesName(String value) {
		
		// A null, empty or * name matches any node; otherwise the local name or the namespace URI
		// must equal it, ignoring case.
		if (value == null 
			|| value.length() == 0 
			|| value.equals("*")) {			
			return true;
		}
		
		if (value.equalsIgnoreCase(getLocalName())) {
			return true;
		}
		
		return value.equalsIgnoreCase(getNamespaceUri());
	}
	
    public PathNode select(PathStep path, boolean self) {
    	
		PathNode result = null;

		String partName = path.getCurrent();
		
		if (partName.equals(".")) {
			
			result = this;
		}
		else if (partName.equals("..")) {
			
			result = parent;
		}
		else {
			String partClause = "";
			
			int p = partName.indexOf("[");
			
			// A bracket clause is split off, so item[2] gives name item and clause 2; any text
			// after the closing bracket makes the step return null.
			if (p > -1) {
				
				int x = partName.indexOf("]", p);
			
				partClause = partName.substring(p + 1, x).trim();
							
				String rest = partName;
							
				partName = partName.substring(0, p).trim();
							
				if (x + 1 < rest.length()) {
					
					rest = rest.substring(x + 1).trim();
				
					if (rest.length() > 0) {
						return null;
					}
				
				}
			}
						
			// The name is tested against this node only when self is true; otherwise it filters
			// the children below.
			if (partName.length() > 0 && self && !matchesName(partName)) {				
				return null;
			}
			
			// Clauses are evaluated only when a first child exists; without children the
			// plain-name branch at the end runs instead.
			if (partClause.length() > 0 
				&& getFirstChild() != null) {
				
				if (isAllDigits(partClause)) {
					
					int index = parseInt(partClause);
										
					// The index is 1-based and is bounded by the total child count, not by the
					// count of children with this name.
					if (index < 1 || index > getChildCount()) {
						return null;
					}
										
					if (!self) {
						
						result = getFirstChild();
						
						// For item[2] over children item, note, item, the index drops to 1 at the
						// first item, stays there at note, and reaches 0 at the second item. If
						// too few children match, the loop ends with null.
						while (result != null) {
						
							if (result.matchesName(partName)) {
							
								index--;
							
							}
						
							if (index == 0) {
							
								break;
							
							}
							
							result = result.nextSibling;
						
						}
						
					}
					else if (index != 1) {
						return null;
					}

				}
				else if (partClause.startsWith("@")) {
					
					String attrName = "";
					
					String attrValue = "";
										
					// For @id='5' the = sign is at 3, so the name is id, and quotes matching the
					// last character are stripped from both ends, leaving 5. Without =, the
					// attribute must exist with an empty value.
					p = partClause.indexOf("=", 1); //Allow first character to be @.
					
					if (p > 1) {
						
						attrName = partClause.substring(1, p).trim();

						p = p + 1; //To get past the "=" symbol.

						int x = partClause.length() - 1; //To get to the last character.

						char quoteChar = partClause.charAt(x) ;

						if (quoteChar == '\"' || quoteChar == '\'') {
							
							char current = partClause.charAt(p);
							
							while (current == quoteChar) {
								
								p++;
								current = partClause.charAt(p);								

							}
							
						}

						quoteChar = partClause.charAt(x);

						if (quoteChar == '\"' || quoteChar == '\'') {
							
							char current = partClause.charAt(x);
							
							while (current == quoteChar) {
							
								x--;
								current = partClause.charAt(x);

							}
							
						}
						
						attrValue = partClause.substring(p, x + 1).trim();
					}
					else {					
						attrName = partClause.substring(1).trim();
					}
										
					if (!self) {
					
						result = getFirstChild();
						
						while (result != null 
							&& (!result.matchesName(partName) 
							|| !result.matchesAttribute(attrName, attrValue))) {							
							result = result.nextSibling;
						}						
					}
					else if (!matchesAttribute(attrName, attrValue)) {
						return null;
					}

				}
				else if (partClause.startsWith("last()")) {
					
					// last()-1 sets skip to 1. The walk goes backwards from the last child and
					// counts only children with this name, so it returns the second-to-last match,
					// or null if there are too few.
					int skip = 0;
					
					p = partClause.indexOf("-");
					
					if (p > -1) {
												
						String skipText = partClause.substring(p + 1).trim();
						
						if (!isAllDigits(skipText)) {
							return null;
						}
						
						skip = parseInt(skipText);
					}
										
					result = getLastChild();
					
					while (result != null) {
						
						if (result.matchesName(partName)) {
							
							if (skip == 0) {
								break;
							}
							
							skip--;
						}
						
						result = result.previousSibling;
					}
					
				}
				else {
					
					String attrName = "";
					
					// This stays null when the clause has no = sign, which lets
					// matchesAttributeOrAny accept any value, so item[type] finds the first item
					// that has a type attribute.
					String attrValue = null;
					
					p = partClause.indexOf("=");
					
					if (p > 0) {
						
						attrName = partClause.substring(0, p).trim();

						p = p + 1; //To get past the "=" symbol.
						
						int x = partClause.length() - 1; //To get to the last character.

						char quoteChar = partClause.charAt(x);

						if (quoteChar == '\"' || quoteChar == '\'') {

							char current = partClause.charAt(p);

							while (current == quoteChar) {

								p++;
								current = partClause.charAt(p);								

							}
						}
						
						quoteChar = partClause.charAt(x);

						if (quoteChar == '\"' || quoteChar == '\'') {

							char current = partClause.charAt(x);

							while (current == quoteChar) {

								x--;
								current = partClause.charAt(x);

							}
						}
						
						attrValue = partClause.substring(p, x + 1).trim();
					}
					else {
					
						attrName = partClause.trim();
					}
					
					if (!self) {
					
						result = getFirstChild();
						
						while (result != null 
							&& (!result.matchesName(partName) 
							|| !result.matchesAttributeOrAny(attrName, attrValue))) {							
							result = result.nextSibling;
						}						
					}
					else if (!matchesAttributeOrAny(attrName, attrValue)) {
						return null;
					}
				}
			}
			else if (!self) {				
				// A bare name picks the first child that matches it, and * or an empty name picks
				// the first child.
				result = getFirstChild();
				
				while (result != null 
					&& !result.matchesName(partName)) {					
					result = result.nextSibling;
				}
			}
		}
		
		// With self set, the result is this node once the checks above have passed.
		if (self) {
			result = this;
		}
		
		// moveNext runs before the null check, so the PathStep advances even when this step found
		// nothing; the remaining steps search the children of the result.
		if (path.moveNext() 
			&& result != null) {
			return result.select(path, false);
		}
		
		return result;
	}

	public String getPath() {
		
		if (this.parent != null) {
			// The root has no parent and yields an empty string, so any non-empty path starts with
			// /.
			return this.parent.getPathTo(this);
		}
		
		return "";
	}
	
	protected String getPathTo(PathNode node) {
		
		String result = this.getPath();
		
		int position = 0;
		
		String name = node.getLocalName();
		
		// Position counts siblings with the same name, ignoring case, up to and including node, so
		// the second item child gives /item[2]. If node is not a child, the parent's own path is
		// returned.
		for (PathNode child = this.getFirstChild(); child != null; child = child.getNextSibling()) {
			
			if (name.equalsIgnoreCase(child.getLocalName())) {
				position++;				
			}
			
			if (child == node) {				
				return (result + "/" + name + "[" + position + "]");				
			}
		}
		
		return result;
	}
	
	private static boolean isAllDigits(String value) {
		
		// An empty string counts as all digits, so an empty skip after last()- parses as 0.
		int length = value.length();
		
		for (int i = 0; i < length; i++) {
			
			if (!Character.isDigit(value.charAt(i))) {
				return false;
			}
		}
		
		return true;
	}
	
	private static int parseInt(String value) {
		
		int result = 0;
		
		int length = value.length();
		
		for (int i = 0; i < length; i++) {			
			result = result * 10 + (value.charAt(i) - '0');
		}
		
		return result;
	}

}
