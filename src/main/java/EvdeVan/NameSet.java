/*
 * Case-insensitive set of names fixed at construction. Null names are dropped, and a null query is
 * never contained. register adds the directive prefixes to a parser's prefix table.
 */
package EvdeVan;

import java.util.HashSet;

public class NameSet {
    private HashSet<String> names = new HashSet<String>();

    public NameSet(String... names) {
        for (String name : names) {
            if (name != null) {
                // Names are lower-cased both on entry and on lookup, so "RSB:Set" matches
                // "rsb:set".
                this.names.add(name.toLowerCase());
            }
        }
    }

    public boolean contains(String qName) {
        return qName != null && names.contains(qName.toLowerCase());
    }

    public String getName(TemplateContext node) {
        return node.getTag();
    }

    // The directive prefixes are known to every script without a declaration.
    public static void register(MarkupParser parser) {
        parser.declarePrefix("rsb", "http://www.rssbus.com/ns/rsbscript/2");
        parser.declarePrefix("api", "http://apiscript.com/ns?v1");
        parser.declarePrefix("arc", "http://www.arcesb.com/ns/arcscript/2");
    }
}
