/*
 * Checked exception that carries only a message, for values that fail to convert.
 */
package EvdeVan;

public class DataConversionException extends Exception {
    public DataConversionException(String message) {
        super(message);
    }
}
