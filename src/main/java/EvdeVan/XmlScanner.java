package EvdeVan;

import java.io.StringReader;
import java.util.Vector;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Walks the start tags of one XML string in document order, tracking which namespace declarations
 * are in scope.
 */
class XmlScanner {
    private final XMLStreamReader reader;
    /**
     * A stack of "prefix=uri" bindings in declaration order; marks holds its size as each open
     * element was entered, so an end tag cuts it back to its ancestors' declarations.
     */
    private final Vector<String> scope = new Vector<String>();
    private final Vector<Integer> marks = new Vector<Integer>();
    private StringList elementNs = new StringList();
    private StringList attrNs = new StringList();

    public XmlScanner(String xml) throws XMLStreamException {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        // DTD support is off, so a DOCTYPE's declarations are not processed.
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
        reader = factory.createXMLStreamReader(new StringReader(xml));
    }

    // Bindings are "prefix=uri"; the element list holds those of the ancestors, the attribute list those declared on the element itself.
    public void bindElementNamespaces(StringList list) {
        // The given list object is kept and refilled in place on each nextElement; the caller sees
        // the new content through its own reference.
        elementNs = list;
    }

    public void bindAttributeNamespaces(StringList list) {
        attrNs = list;
    }

    /**
     * Moves to the next start tag, fills the bound lists and returns the tag's qualified name, or null at the end.
     */
    public String nextElement() throws XMLStreamException {
        while (reader.hasNext()) {
            int event = reader.next();
            if (event == XMLStreamConstants.END_ELEMENT) {
                // Each end tag pairs with a start tag that pushed a mark, so one is always there
                // to pop.
                int mark = marks.remove(marks.size() - 1);
                scope.setSize(mark);
            } else if (event == XMLStreamConstants.START_ELEMENT) {
                // The ancestors' bindings are copied before this element's own are pushed, so the
                // element list never holds the element's declarations.
                elementNs.clear();
                for (String binding : scope) {
                    elementNs.add(binding);
                }
                attrNs.clear();
                // The mark is taken before pushing, so the matching end tag drops exactly the
                // declarations made here.
                marks.add(scope.size());
                for (int i = 0; i < reader.getNamespaceCount(); i++) {
                    String prefix = reader.getNamespacePrefix(i);
                    // The default namespace has no prefix and becomes "=uri"; xmlns:a="u" becomes
                    // "a=u".
                    String binding = (prefix == null ? "" : prefix) + "=" + reader.getNamespaceURI(i);
                    attrNs.add(binding);
                    scope.add(binding);
                }
                String prefix = reader.getPrefix();
                // An unprefixed element gives its local name alone; a prefixed one gives "a:item".
                return prefix == null || prefix.length() == 0 ? reader.getLocalName() : prefix + ":" + reader.getLocalName();
            }
        }
        // Null only once the reader runs out of events; the bound lists then keep the last
        // element's bindings.
        return null;
    }

    public static boolean lookupNamespace(StringList elementNs, StringList attrNs, String name, TextBuffer ns) {
        int colon = name.indexOf(':');
        // The key includes '=', so prefix "a" never matches a binding for "ab". A name without ':'
        // looks up the default namespace under key "=".
        String key = (colon == -1 ? "" : name.substring(0, colon)) + "=";
        // Declarations on the element itself win over its ancestors'; each list is searched from
        // the end, so the innermost wins: "a:x" with {"a=u1", "a=u2"} gives u2.
        StringList[] lists = { attrNs, elementNs };
        for (StringList list : lists) {
            for (int i = list.size() - 1; i >= 0; i--) {
                if (list.get(i).startsWith(key)) {
                    ns.set(list.get(i).substring(key.length()));
                    return true;
                }
            }
        }
        // On false, ns is left unchanged.
        return false;
    }
}
