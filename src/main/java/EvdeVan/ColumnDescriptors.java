/*
 * Copies the property table of a ColumnMeta into a new Hashtable. Any other descriptor, or null,
 * yields null.
 */
package EvdeVan;

import java.util.Hashtable;

public class ColumnDescriptors {
    public static Hashtable<String, String> getExtendedInfo(ColumnDescriptor descriptor) {
        return descriptor instanceof ColumnMeta ? new Hashtable<String, String>(((ColumnMeta) descriptor).getProperties()) : null;
    }
}
