/*
 * A checked exception with no message or fields of its own.
 */
package EvdeVan;

public class ProtocolException extends Exception {
}
