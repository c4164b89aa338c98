/*
 * Extends FirstPageProvider and adds no methods.
 */
package EvdeVan;

public interface PageProvider extends FirstPageProvider {
}
