/*
 * Callbacks that a markup parser drives as it reads a document: text and whitespace, element
 * starts and ends (with a flag for the document element), namespace mappings, attributes,
 * declarations, processing instructions and errors with a severity.
 */
package EvdeVan;

public interface MarkupHandler {
    public void onCharacters(String chars);

    public void onWhitespace(String chars);

    public void onStartElement(String uri, String localName, String qName, boolean isDocument);

    public void onEndElement(String uri, String localName, String qName, boolean isDocument);

    public void onPrefixMapping(String prefix, String uri);

    public void onAttribute(String attrName, String[] attrValue);

    public void onDeclaration(String text);

    public void onProcessingInstruction(String text);

    public void onTarget(String target);

    public void onTemplate(String template);

    public void onInformation(String name, String information);

    public void onError(int severity, String errorText);
}
