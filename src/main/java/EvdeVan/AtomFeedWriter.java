/*
 * Builds an Atom feed as text in a buffer and writes it as UTF-8 to an output stream. The first
 * write or writeEnd emits the XML prolog, the feed start tag with namespace declarations, any
 * header content and a generator; each write then serializes one element and flushes. writeEnd
 * closes the feed. setRequestContext, if called before the first write, supplies the request
 * element and header content the header uses. declaredPrefixes is shared by the header code and
 * every serializer, so entries reuse the start tag's declarations.
 */
package EvdeVan;

import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Writes out ATOM result feeds
 */
public class AtomFeedWriter
    implements FeedWriter {

    /**
     * Holds text not yet written out; flushBuffer swaps in a new empty buffer after a successful
     * write, so only unflushed text builds up here.
     */
    private StringBuffer buffer = new StringBuffer();
    private boolean headerWritten = false;
    private XmlBuilder feedElement = null;
    /**
     * When null, flushBuffer falls back to the connection's response stream.
     */
    public OutputStream outputStream = null;
    public boolean autoFlush = true;
    private NamespaceDeclarer namespaceDeclarer = new NamespaceDeclarer();
    /**
     * Maps each prefix to its full xmlns attribute text; a prefix is added to the start tag only
     * when it has no entry here.
     */
    private Hashtable declaredPrefixes = new Hashtable();
    private HeaderContent headerContent = null;

    /**
     * Writes the feed start tag with its namespace declarations, followed by
     * the header content and the generator element.
     * 
     * @param ctx ConnectionHandle
     * @param element the first element to be written, or null
     */
    private void writeHeader(ConnectionHandle ctx, XmlBuilder element) {
        headerWritten = true;

        buffer.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        buffer.append("<feed xmlns=\"http://www.w3.org/2005/Atom\" ");
        buffer.append("xmlns:rsb=\"http://www.feedvendor.example/ns?RsbOps/v2/\" ");
        buffer.append("xmlns:dc=\"http://purl.org/dc/elements/1.1/\" ");
        // Recording rsb, x and dc keeps the loops below from declaring them a second time.
        declaredPrefixes.put("rsb",
                             "xmlns:rsb=\"http://www.feedvendor.example/ns?RsbOps/v2/\"");
        buffer.append("xmlns:x=\"http://www.feedvendor.example/ns?RsbOps/v2/anonymous/\" ");
        declaredPrefixes.put("x", "xmlns:x=\"http://www.feedvendor.example/ns?RsbOps/v2/anonymous/\"");
        declaredPrefixes.put("dc",
                             "xmlns:dc=\"http://purl.org/dc/elements/1.1/\"");

        // Keeps an element set earlier by setRequestContext and reads the request only when none
        // was set.
        if (ctx != null && feedElement == null)
            feedElement = ctx.getRequestElement();

        if (feedElement != null) {
            feedElement.setValue("rss:generator",
                                 ScriptLoader.xmlEncode("FeedVendor - http://www.feedvendor.example"));

            // Each namespace of the request element is declared unless its prefix is already
            // known; declare fills the declarer's declaration field, which is read right after
            // each call.
            HashMap nsTable = feedElement.getNamespaces();

            Enumeration nsEnum = SettingsUtil.keys(nsTable);

            while (nsEnum.hasMoreElements()) {
                String prefix = (String) nsEnum.nextElement();
                String uri = (String) nsTable.get(prefix);
                this.namespaceDeclarer.declare(prefix, uri);
                if (declaredPrefixes.get(prefix) == null) {
                    declaredPrefixes.put(prefix,
                                         namespaceDeclarer.declaration);
                    buffer.append(" " + namespaceDeclarer.declaration);
                }
            }

            declareNamespaces(feedElement);
        }

        // The first element's prefixes must be declared now, because the start tag closes next and
        // later entries cannot add attributes to it.
        if (element != null) {
            declareNamespaces(element);
        }

        buffer.append(">");

        if (headerContent != null) {
            buffer.append(headerContent.toXml());
        }

        if (feedElement != null) {
            XmlSerializer serializer = new XmlSerializer(this.declaredPrefixes,
                    true, this.feedElement);
            serializer.omitNamespaces = true;
            serializer.closeElement = false;
            buffer.append(serializer.serialize());
        } else {
            // Without a request element a fixed generator element is written instead.
            buffer.append("<generator uri=\"http://www.feedvendor.example\" version=\"v2\">" +
                          ScriptLoader.xmlEncode("FeedVendor - http://www.feedvendor.example") +
                          "</generator>");
        }
    }

    /**
     * Adds a namespace declaration to the feed start tag for every prefix
     * used by the element that is not declared yet.
     * 
     * @param e XmlBuilder
     */
    private void declareNamespaces(XmlBuilder e) {
        // Declares prefixes as follows: "rss" is never declared; a prefix the element maps to a
        // URI gets that URI; one with no URI is bound to the same URI as x; an unprefixed name
        // makes sure x is declared. For example "geo:lat" with a known URI adds xmlns:geo, while
        // "foo:bar" with none adds xmlns:foo pointing at the x namespace.
        Vector names = e.getNames((String) null, false);

        for (int i = 0; i < names.size(); i++) {
            String qName = (String) names.elementAt(i);

            int idx = 0;

            // Splits at the first colon, so "dc:title" gives the prefix "dc".
            if ((idx = qName.indexOf(':')) != -1) {
                String prefix = qName.substring(0, idx);

                if (prefix.equals("rss"))
                    continue;

                if (declaredPrefixes.get(prefix) == null) {
                    String uri = e.getNamespaceUri(prefix);

                    if (uri != null) {
                        this.namespaceDeclarer.declare(prefix, uri);
                        declaredPrefixes.put(prefix, namespaceDeclarer.declaration);
                        buffer.append(" " + namespaceDeclarer.declaration);
                    } else {
                        declaredPrefixes.put(prefix, "xmlns:" + prefix + "=\"" +
                                             "http://www.feedvendor.example/ns?RsbOps/v2/anonymous/" + "\"");
                        buffer.append(" xmlns:" + prefix + "=\"" +
                                      "http://www.feedvendor.example/ns?RsbOps/v2/anonymous/" + "\"");
                    }
                }
            } else {
                if (declaredPrefixes.get("x") == null) {
                    declaredPrefixes.put("x",
                                         "xmlns:x=\"http://www.feedvendor.example/ns?RsbOps/v2/anonymous/\"");
                    buffer.append(" xmlns:x=\"http://www.feedvendor.example/ns?RsbOps/v2/anonymous/\"");
                }
            }
        }
    }

    /**
     * Appends an element to the feed, writing the feed header first if it
     * has not been written yet, and flushes the buffer.
     * 
     * @param ctx ConnectionHandle
     * @param element XmlBuilder
     * @throws ConnectorException2
     */
    @Override
    public void write(ConnectionHandle ctx, XmlBuilder element) throws
            ConnectorException2 {
        // Passing this element lets its prefixes go into the feed start tag before it is
        // serialized.
        if (!headerWritten) {
            writeHeader(ctx, element);
            headerWritten = true;
        }
        // Namespace attributes are left off because the prefixes are already declared on the feed
        // start tag.
        XmlSerializer serializer = new XmlSerializer(this.declaredPrefixes,
                false, element);
        serializer.omitNamespaces = true;
        buffer.append(serializer.serialize());
        // Flushing after every element streams entries out one at a time instead of holding the
        // whole feed.
        flushBuffer(ctx);
    }

    /**
     * Writes the buffered text to the output stream and clears the buffer.
     * 
     * @param ctx ConnectionHandle
     * @throws ConnectorException2
     */
    private void flushBuffer(ConnectionHandle ctx) throws
            ConnectorException2 {
        try {
            OutputStream out = null;
            // UTF-8 matches the encoding named in the prolog.
            byte[] bytes = ByteStringUtil.stringToUtf8Bytes(buffer.toString());
            out = outputStream;

            // ctx is only dereferenced when no output stream was set.
            if ((out == null) && (ctx.responseStream != null)) {
                out = ctx.responseStream;
            }

            if (out != null) {
                out.write(bytes);
                out.flush();
            }
            // Reached only after a successful write; on an exception the text stays in the buffer.
            buffer = new StringBuffer();
        } catch (Exception ex) {
            throw new ConnectorException2("rsb:atom_repsonse",
                    "Unable to write an ATOM feed to the response stream." +
                    "The write failed because of the following error." +
                    ExceptionMessages.getMessage(ex));

        }
    }

    @Override
    public void writeEnd(ConnectionHandle ctx) throws ConnectorException2 {
        // With no entries written, the header is still emitted, so the result is a feed holding
        // only header content and a generator.
        if (!headerWritten) {
            writeHeader(ctx, null);
        }
        buffer.append("</feed>");
        flushBuffer(ctx);
    }

    /**
     * setRequestContext
     * 
     * @param executionContext ConnectionHandle
     * @throws ConnectorException2
     */
    @Override
    public void setRequestContext(ConnectionHandle executionContext) throws
            ConnectorException2 {
        if (feedElement == null)
            feedElement = executionContext.getRequestElement();

        // A non-empty call stack supplies header content from its top entry; otherwise the request
        // element's _opname value is looked up in the script's operations.
        if (executionContext.scriptState.callStack.size() > 0) {
            HeaderEntry headerEntry = (HeaderEntry) executionContext.scriptState.
                    callStack.peek();
            if (headerEntry != null) {
                headerContent = headerEntry.getHeaderContent();
            }
        } else {
            String opname = feedElement.getValue("_opname", false);
            if (opname != null) {
                headerContent = (HeaderContent)
                                executionContext.scriptState.operations.get(opname);
            }
        }
    }

}
