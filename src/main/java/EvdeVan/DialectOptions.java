/*
 * Declares no members and serves only as a type.
 */
package EvdeVan;

public class DialectOptions {
}
