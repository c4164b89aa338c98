/*
 * Raised with a fixed message when an item is read-only.
 */
package EvdeVan;

public class ReadOnlyItemException extends ConnectorException2 {

    public ReadOnlyItemException() {
        super("rsb:item", "The item is read-only.");
    }
}
