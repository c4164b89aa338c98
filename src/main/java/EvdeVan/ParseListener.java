/*
 * Package-level interface with no methods.
 */
package EvdeVan;

interface ParseListener {
}
