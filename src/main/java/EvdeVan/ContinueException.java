/*
 * Raised under code rsb:continue when continue is used outside an item loop.
 */
package EvdeVan;

public class ContinueException extends ConnectorException2 {
    public ContinueException(TemplateContext node) {
        super("rsb:continue", "rsb:continue was used outside of an item loop.");
    }
}
