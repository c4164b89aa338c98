/*
 * Streams an RSS 2.0 document to output as UTF-8 bytes. Every public write first calls
 * writeHeader, which emits the XML declaration and the opening rss and channel tags once. Items,
 * errors and the closing tags therefore always follow a header, even when nothing came before
 * them. channel and output must be set before the first write.
 */
package EvdeVan;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class RssFeedWriter implements NodeWriter {
    public XmlBuilder channel = null;
    public OutputStream output = null;
    private boolean headerWritten = false;

    @Override
    public void writeTo(ConnectionHandle connection, XmlBuilder item) throws ConnectorException2 {
        writeHeader();
        write("<item>" + XmlSerializer.elementsOf(item, false) + "</item>\n");
    }

    public void writeError(ConnectionHandle connection, ConnectorException2 error) throws ConnectorException2 {
        writeHeader();
        // Code and message are XML-escaped so that markup in an error text cannot break the feed.
        write("<rsb:error code=\"" + ScriptLoader.xmlEncode(error.getCode()) + "\">" + ScriptLoader.xmlEncode(ExceptionMessages.getMessage(error)) + "</rsb:error>\n");
    }

    public void writeEnd(ConnectionHandle connection) throws ConnectorException2 {
        writeHeader();
        write("</channel></rss>\n");
    }

    private void writeHeader() throws ConnectorException2 {
        if (!headerWritten) {
            // The flag is set before writing, so a failed header write is not retried.
            headerWritten = true;
            write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>" + (channel == null ? "" : XmlSerializer.elementsOf(channel, false)) + "\n");
        }
    }

    private void write(String text) throws ConnectorException2 {
        try {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            // I/O failures surface as a ConnectorException2 with code rsb:cache.
            throw new ConnectorException2("rsb:cache", "Unable to write the feed. " + ExceptionMessages.getMessage(ex));
        }
    }
}
