/*
 * Builds one xmlns:prefix attribute with an encoded URI; each call replaces the last.
 */
package EvdeVan;

public class NamespaceDeclarer {
    public String declaration = null;

    public void declare(String prefix, String uri) {
        declaration = "xmlns:" + prefix + "=\"" + ScriptLoader.xmlEncode(uri) + "\"";
    }
}
