/*
 * Rejects a null node, meaning no enclosing element, with InvalidNodeException.
 */
package EvdeVan;

public class NodeValidator {
    public static void validate(TemplateContext node) throws InvalidNodeException {
        if (node == null) {
            throw new InvalidNodeException(null, "The element must be placed inside another element.", null);
        }
    }
}
