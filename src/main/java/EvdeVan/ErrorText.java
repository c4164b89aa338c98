/*
 * Describes a throwable by delegating to ExceptionMessages.getMessage.
 */
package EvdeVan;

public class ErrorText {

    public static String describe(Throwable error) {
        return ExceptionMessages.getMessage(error);
    }
}
