/*
 * Plain data about a dialect; both arrays start empty rather than null.
 */
package EvdeVan;

public class DialectInfo {
    public String[] supportedStatements = new String[0];
    public String[] pathPropertyNames = new String[0];
    public boolean fileBased;
}
