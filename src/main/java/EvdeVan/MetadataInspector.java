/*
 * Declares a class with no fields or methods.
 */
package EvdeVan;

public class MetadataInspector {
}
