/*
 * An item reader that can also be iterated as Properties2 items.
 */
package EvdeVan;

public interface RecordSource extends ItemReader, Iterable<Properties2> {
}
