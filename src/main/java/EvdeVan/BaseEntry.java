/*
 * A cloneable entry base with empty default content and no charset.
 */
package EvdeVan;

public class BaseEntry implements Cloneable {
    static final byte[] EMPTY_BYTES = new byte[0];
    static final byte[] DEFAULT_CONTENT = EMPTY_BYTES;

    public String getCharset() {
        return null;
    }
}
