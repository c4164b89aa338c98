/*
 * Unchecked archive error with a numeric code; wrapping another ArchiveException keeps its code,
 * while any other cause gets code 0.
 */
package EvdeVan;

public class ArchiveException extends RuntimeException {
    private final int code;

    public ArchiveException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ArchiveException(Exception cause) {
        super(cause.getMessage(), cause);
        this.code = cause instanceof ArchiveException ? ((ArchiveException) cause).getCode() : 0;
    }

    public int getCode() {
        return code;
    }
}
