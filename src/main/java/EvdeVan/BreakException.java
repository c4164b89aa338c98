/*
 * Signals a break out of an item loop; CallDirective.runBody catches it to skip the remaining
 * rows.
 */
package EvdeVan;

public class BreakException extends ConnectorException2 {
    public BreakException(TemplateContext node) {
        super("rsb:break", "A break was used outside of an item loop.");
    }
}
