/*
 * Empty class that declares no fields or methods of its own.
 */
package EvdeVan;

public class CipherBase {
}
