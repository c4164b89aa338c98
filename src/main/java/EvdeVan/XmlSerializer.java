/*
 * Writes an XmlBuilder's named values as XML text: serialize wraps them in an entry element
 * carrying the namespace declarations unless the element is the feed itself, and elementsOf writes
 * one element for each value of each name.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class XmlSerializer {
    /**
     * When true, no declarations are put on the entry start tag.
     */
    public boolean omitNamespaces = false;
    /**
     * When false, </entry> is not appended and the element stays open in the output.
     */
    public boolean closeElement = true;
    private Hashtable declarations;
    private boolean feedElement;
    private XmlBuilder element;

    public XmlSerializer(Hashtable declarations, boolean feedElement, XmlBuilder element) {
        this.declarations = declarations;
        this.feedElement = feedElement;
        this.element = element;
    }

    // The feed element's values are written as children of the open feed; an item becomes an entry.
    public String serialize() {
        StringBuilder out = new StringBuilder();
        if (!feedElement) {
            out.append("<entry");
            // Each declaration value is written as it is after a space, in Hashtable order rather
            // than insertion order.
            for (Enumeration e = declarations.elements(); !omitNamespaces && e.hasMoreElements();) {
                out.append(" " + e.nextElement());
            }
            out.append(">");
        }
        out.append(elementsOf(element, true));
        if (!feedElement && closeElement) {
            out.append("</entry>");
        }
        return out.toString();
    }

    // Names without a prefix are written with the x prefix and rss: names without one.
    static String elementsOf(XmlBuilder item, boolean skipInternal) {
        StringBuilder out = new StringBuilder();
        Vector names = item.getNames(null, false);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            // serialize passes true, so names that start with an underscore never reach its
            // output.
            if (skipInternal && name.startsWith("_")) {
                continue;
            }
            // For example, rss:title becomes title, count becomes x:count, and a:b stays a:b.
            String tag = name.startsWith("rss:") ? name.substring(4) : name.indexOf(':') == -1 ? "x:" + name : name;
            Vector values = item.getValues(name, false);
            for (int j = 0; values != null && j < values.size(); j++) {
                String value = (String) values.elementAt(j);
                // Each value is XML-encoded, and a null value gives an empty element such as
                // <x:a></x:a>.
                out.append("<" + tag + ">" + ScriptLoader.xmlEncode(value == null ? "" : value) + "</" + tag + ">");
            }
        }
        return out.toString();
    }
}
