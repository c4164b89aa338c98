/*
 * A named group of a message that holds segments as attribute maps and nested groups; both lists
 * are package-visible and filled directly.
 */
package EvdeVan;

import java.util.Vector;

class MessageGroup {
    private final String name;
    final Vector<AttributeMap> segments = new Vector<AttributeMap>();
    final Vector<MessageGroup> groups = new Vector<MessageGroup>();

    public MessageGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
