/*
 * A thin wrapper over System.arraycopy for byte arrays.
 */
package EvdeVan;

public class ArrayUtil {
    public static void copy(byte[] from, int offset, byte[] to, int toOffset, int length) {
        System.arraycopy(from, offset, to, toOffset, length);
    }
}
