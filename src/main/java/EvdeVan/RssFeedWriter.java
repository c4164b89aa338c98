package EvdeVan;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

public class RssFeedWriter implements NodeWriter {
    public XmlBuilder channel = null;
    public OutputStream output = null;
    private boolean headerWritten = false;

    @Override
    public void writeTo(ConnectionHandle connection, XmlBuilder item) throws ConnectorException2 {
        writeHeader();
        write("<item>" + elementsOf(item) + "</item>\n");
    }

    public void writeError(ConnectionHandle connection, ConnectorException2 error) throws ConnectorException2 {
        writeHeader();
        write("<rsb:error code=\"" + ScriptLoader.xmlEncode(error.getCode()) + "\">" + ScriptLoader.xmlEncode(ExceptionMessages.getMessage(error)) + "</rsb:error>\n");
    }

    public void writeEnd(ConnectionHandle connection) throws ConnectorException2 {
        writeHeader();
        write("</channel></rss>\n");
    }

    private void writeHeader() throws ConnectorException2 {
        if (!headerWritten) {
            headerWritten = true;
            write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>" + (channel == null ? "" : elementsOf(channel)) + "\n");
        }
    }

    // Names without a prefix are written with the x prefix and rss: names without one; the file is read back without namespaces.
    private static String elementsOf(XmlBuilder item) {
        StringBuilder out = new StringBuilder();
        Vector names = item.getNames(null, false);
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.elementAt(i);
            String element = name.startsWith("rss:") ? name.substring(4) : name.indexOf(':') == -1 ? "x:" + name : name;
            Vector values = item.getValues(name, false);
            for (int j = 0; values != null && j < values.size(); j++) {
                String value = (String) values.elementAt(j);
                out.append("<" + element + ">" + ScriptLoader.xmlEncode(value == null ? "" : value) + "</" + element + ">");
            }
        }
        return out.toString();
    }

    private void write(String text) throws ConnectorException2 {
        try {
            output.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            throw new ConnectorException2("rsb:cache", "Unable to write the feed. " + ExceptionMessages.getMessage(ex));
        }
    }
}
