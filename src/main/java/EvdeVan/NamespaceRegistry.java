/*
 * Process-wide table from prefix to namespace URI. getNamespaces returns the live table, so
 * changes made through it are seen by every user.
 */
package EvdeVan;

import java.util.Hashtable;

public class NamespaceRegistry {
    private static Hashtable<String, String> namespaces = new Hashtable<String, String>();

    public static Hashtable<String, String> getNamespaces() {
        return namespaces;
    }

    public static void declare(String prefix, String namespaceUri) {
        namespaces.put(prefix, namespaceUri);
    }
}
