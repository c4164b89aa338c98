/*
 * Plain data: whether the dialect is enabled, and its statement types, which start as an empty
 * array rather than null.
 */
package EvdeVan;

public class DialectCapabilities {
    public boolean enabled;
    public String[] statementTypes = new String[0];
}
