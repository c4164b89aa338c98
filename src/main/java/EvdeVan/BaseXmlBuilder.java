/*
 * An XmlBuilder that adds a public name field, null by default.
 */
package EvdeVan;

public class BaseXmlBuilder extends XmlBuilder {
    public String name = null;
}
