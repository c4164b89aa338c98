/*
 * Package interface for an indexed store of name/value entries with a size limit.
 */
package EvdeVan;

interface Owner {
    String[] getEntry(int index);

    void addEntry(String name, String value);

    void setMaxSize(int size);
}
