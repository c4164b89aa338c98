/*
 * An ArchiveException subtype built only from a code and message.
 */
package EvdeVan;

public class ArchiveException2 extends ArchiveException {
    public ArchiveException2(int code, String message) {
        super(code, message);
    }
}
