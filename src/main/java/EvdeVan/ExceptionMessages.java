/*
 * Gives a throwable's message, falling back to its toString when the message is null.
 */
package EvdeVan;

public class ExceptionMessages {

    public static String getMessage(Throwable error) {
        return error.getMessage() != null ? error.getMessage() : error.toString();
    }
}
