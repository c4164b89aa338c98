/*
 * Holds one shared zero-length byte array for code that needs an empty array.
 */
package EvdeVan;

class EmptyBytes
{
	public static final byte[] EMPTY = new byte[0];
}
