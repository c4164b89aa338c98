package EvdeVan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * A name-to-values store: names match case-insensitively, each holds an ordered list of values
 * addressed from 1, and findValue falls back to the parent.
 */
public class XmlBuilder {
    /**
     * Keyed by lower-cased name; each value is a Vector of strings whose unset slots are null.
     */
    private HashMap values = new HashMap();
    // the names in the order they were first set, as written; the map's keys are lower case
    private Vector names = new Vector();
    private HashMap namespaces = new HashMap();
    private ArrayList children = new ArrayList();
    /**
     * Only findValue reads this; copy and copyFrom never set it.
     */
    private XmlBuilder parent = null;
    private boolean collection = false;

    /**
     * Builds a fresh builder, so the parent link is not carried over; copied children are deep
     * copies with no parent set either.
     */
    public static XmlBuilder copy(XmlBuilder source, boolean withChildren) {
        XmlBuilder copy = new XmlBuilder();
        copy.setCollection(source.isCollection());
        copy.copyFrom(source, withChildren);
        return copy;
    }

    public void copyFrom(XmlBuilder source, boolean withChildren) {
        // setValues stores a new Vector, so the copy never shares value lists with the source.
        for (Object name : source.getNames(null, false)) {
            setValues((String) name, source.getValues((String) name, false));
        }
        // Bindings are added on top of existing ones; a prefix in both maps takes the source's
        // URI.
        namespaces.putAll(source.getNamespaces());
        if (withChildren) {
            for (Object child : source.getChildren()) {
                children.add(copy((XmlBuilder) child, true));
            }
        }
    }

    public XmlBuilder withFilter(String filter, boolean matchAll) {
        XmlBuilder filtered = new XmlBuilder();
        for (Object name : getNames(filter, matchAll)) {
            filtered.setValues((String) name, getValues((String) name, false));
        }
        return filtered;
    }

    public Vector getNames(String filter, boolean matchAll) {
        Vector matching = new Vector();
        for (Object name : names) {
            // A null filter passes every name, in first-set order. With matchAll, a filter without
            // ':' also matches any prefixed name: "title" finds "dc:title".
            if (filter == null || matches((String) name, filter)
                    || matchAll && filter.indexOf(':') == -1 && matches((String) name, "*:" + filter)) {
                matching.add(name);
            }
        }
        return matching;
    }

    static boolean matches(String name, String pattern) {
        // Case-insensitive; '*' is the only wildcard and matches any run of characters, the rest
        // is literal: "*:title" matches "DC:Title".
        return name.matches("(?i)\\Q" + pattern.replace("*", "\\E.*\\Q") + "\\E");
    }

    public Vector getValues(String name, boolean matchAll) {
        // The returned Vector is the stored one, not a copy; setIndexedValue relies on this to
        // write through.
        Vector found = (Vector) values.get(name.toLowerCase());
        // The exact name wins; only when it is absent and matchAll is set does the first matching
        // name in set order supply the values.
        if (found != null || !matchAll) {
            return found;
        }
        Vector matching = getNames(name, true);
        return matching.isEmpty() ? null : (Vector) values.get(((String) matching.get(0)).toLowerCase());
    }

    public String getValue(String name, boolean matchAll) {
        // "price#2" reads the second value of "price"; a name without an index reads the first.
        int hash = indexMark(name);
        if (hash == -1) {
            return getIndexedValue(name, matchAll, 1);
        }
        return getIndexedValue(name.substring(0, hash), matchAll, Integer.parseInt(name.substring(hash + 1)));
    }

    private static int indexMark(String name) {
        int hash = name.lastIndexOf('#');
        // The mark must follow at least one character and be followed only by digits, so "#2" and
        // "a#x" are plain names. Digits beyond int range make parseInt throw NumberFormatException
        // in the callers.
        return hash > 0 && name.substring(hash + 1).matches("\\d+") ? hash : -1;
    }

    public String findValue(String name, boolean matchAll) {
        String value = getValue(name, matchAll);
        // A null value, whether missing or a padding slot, is looked up through the parent chain
        // until one answers.
        return value == null && parent != null ? parent.findValue(name, matchAll) : value;
    }

    public String getIndexedValue(String name, boolean matchAll, int index) {
        Vector found = getValues(name, matchAll);
        // Indexes start at 1; 0, negatives and positions past the end give null rather than an
        // exception.
        if (found == null || index < 1 || index > found.size()) {
            return null;
        }
        return (String) found.get(index - 1);
    }

    public String getValueAtIndex(int index) {
        // This index is 0-based over names in set order, unlike value indexes; a negative index
        // throws from Vector.get.
        return index < names.size() ? getIndexedValue((String) names.get(index), false, 1) : null;
    }

    public int getValueCount(String name, boolean matchAll) {
        Vector found = getValues(name, matchAll);
        return found == null ? 0 : found.size();
    }

    public void setValues(String name, Vector newValues) {
        // A name already present under other casing is not added again, so names keeps its first
        // spelling while the values are replaced.
        if (!values.containsKey(name.toLowerCase())) {
            names.add(name);
        }
        // Stores a copy so later changes to newValues do not reach the builder; a null newValues
        // throws NullPointerException.
        values.put(name.toLowerCase(), new Vector(newValues));
    }

    public void setValue(String name, String value) {
        int hash = indexMark(name);
        // An indexed name sets only that slot and leaves the other values as they are.
        if (hash != -1) {
            setIndexedValue(name.substring(0, hash), value, Integer.parseInt(name.substring(hash + 1)));
            return;
        }
        Vector single = new Vector();
        single.add(value);
        setValues(name, single);
    }

    public void setNamedValue(String name, String value) {
        // Appends after the current last slot: with two values the new one becomes the third.
        setIndexedValue(name, value, getValueCount(name, false) + 1);
    }

    public void setIndexedValue(String name, String value, int index) {
        if (getValues(name, false) == null) {
            setValues(name, new Vector());
        }
        // Fetched again because setValues stored a copy of the empty Vector; writes must go to the
        // stored one.
        Vector found = getValues(name, false);
        if (found.size() < index) {
            // Pads with null slots: index 3 on an empty list gives [null, null, value]. An index
            // below 1 makes set throw ArrayIndexOutOfBoundsException.
            found.setSize(index);
        }
        found.set(index - 1, value);
    }

    public void removeValue(String name) {
        // The name is a pattern, so "*" removes every value. getNames returns a new Vector, so
        // removing from names inside the loop does not disturb the iteration.
        for (Object removed : getNames(name, false)) {
            names.remove(removed);
            values.remove(((String) removed).toLowerCase());
        }
    }

    /**
     * The live map: changes made through it change this builder.
     */
    public HashMap getNamespaces() {
        return namespaces;
    }

    public String getNamespaceUri(String prefix) {
        return (String) namespaces.get(prefix);
    }

    public ArrayList getChildren() {
        return children;
    }

    public void setParent(XmlBuilder parent) {
        this.parent = parent;
    }

    public boolean isCollection() {
        return collection;
    }

    public void setCollection(boolean collection) {
        this.collection = collection;
    }

    /**
     * The live map, not a copy.
     */
    public HashMap getMap() {
        return values;
    }

    /**
     * Replaces the map without touching names; each key must stay the lower-cased form of a names
     * entry, or getNames and getValues disagree.
     */
    public void setMap(HashMap values) {
        this.values = values;
    }

    public Vector getValuesVector() {
        return names;
    }

    public void setValuesVector(Vector names) {
        this.names = names;
    }
}
