/*
 * Declares eight callbacks beyond those of BaseSink, through which entries are added, removed,
 * replaced or updated. Seven of them take an int alongside strings, and addBinaryEntry also passes
 * a byte array and a boolean array.
 */
package EvdeVan;

public interface ValueSink extends BaseSink {
    public void addEntry(int i, String namespace);

    public void addNamedEntry(String name, int namespaceObj, String namespace);

    public void addDetailedEntry(String name, String namespace, boolean hasNamespace,
                                     long d, String elementValue, boolean keyOrValue);

    public void removeEntry(int namespace, String name);

    public void replaceEntry(int name, String newName, String namespace);

    public void addFieldValue(int fieldName, String namespace, String value, String type);

    public void updateEntry(int a, String b, String c);

    public void addBinaryEntry(int i, String a, String b, long c, int d, byte[] e, boolean[] f);
}
