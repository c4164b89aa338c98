/*
 * A checked exception carrying a message and, optionally, its cause.
 */
package EvdeVan;

public class ApplicationException extends Exception {

    public ApplicationException(String message) {
        super(message);
    }

    public ApplicationException(String message, Throwable cause) {
        super(message, cause);
    }
}
