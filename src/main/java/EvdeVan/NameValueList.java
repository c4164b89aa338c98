package EvdeVan;

import java.util.Vector;

public class NameValueList extends BaseEntry {

    private Vector namesVec = new Vector();
    private Vector valsVec = new Vector();
    private String ns = "";

	public NameValueList() {
	}

	/**
	 * Set the namespace to the initiator or responder namespace.
	 * 
	 * @param initiator
	 *            true for initiator namespace.
	 */
	public NameValueList(boolean initiator) {
		ns = "http://docs.oasis-open.org/ebxml-msg/ebms/v3.0/ns/core/200704/";
		ns += initiator ? "initiator" : "responder";
	}

	public String getFirstName() {
		if (namesVec.size() > 0)
			return (String) namesVec.get(0);

		return "";
	}

	/**
	 * Add a name/val pair.
	 * 
	 * @param name
	 *            the name part.
	 * @param val
	 *            the value part.
	 */
	public void add(String name, String val) {
		namesVec.add(name);
		valsVec.add(val);
	}

	public String getFirstValue() {
		if (valsVec.size() > 0)
			return (String) valsVec.get(0);

		return "";
	}

	public String getNamespace() {
		return ns;
	}

	public void setNamespace(String ns) {
		this.ns = ns;
	}

	public int size() {
		return namesVec.size();
	}

	/**
	 * Make vectors size n.
	 * 
	 * @param n
	 *            new vector size.
	 */
	public void resize(int n) {
		namesVec.setSize(n);
		valsVec.setSize(n);
	}

	/**
	 * Get ith name.
	 * 
	 * @param i
	 *            index of name.
	 * @return the name, empty string if out of range.
	 */
	public String getName(int i) {
		if (i >= 0 && i < namesVec.size())
			return (String) namesVec.get(i);

		return "";
	}

	/**
	 * Set the ith name.
	 * 
	 * @param i
	 *            index of name to set.
	 * @param name
	 *            new name.
	 */
	public void setName(int i, String name) {
		if (i >= 0 && i < namesVec.size())
			namesVec.setElementAt(name, i);
	}

	/**
	 * Get ith value.
	 * 
	 * @param i
	 *            index of value.
	 * @return the value, empty string if out of range.
	 */
	public String getValue(int i) {
		if (i >= 0 && i < valsVec.size())
			return (String) valsVec.get(i);

		return "";
	}

	/**
	 * Set the ith value.
	 * 
	 * @param i
	 *            index of value to set.
	 * @param val
	 *            new value.
	 */
	public void setValue(int i, String val) {
		if (i >= 0 && i < valsVec.size())
			valsVec.setElementAt(val, i);
	}

	/**
	 * Empty names/values vectors and the namespace.
	 */
	public void clear() {
		namesVec.clear();
		valsVec.clear();
		ns = "";
	}
}
