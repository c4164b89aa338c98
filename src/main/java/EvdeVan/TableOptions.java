/*
 * An empty final class with no fields, constructors or methods of its own.
 */
package EvdeVan;

public final class TableOptions {
}
