/*
 * Parses XML-like script text incrementally. feed appends text, consumes every complete construct,
 * reports it to the handler and keeps any unfinished tail for the next feed. Start tags build a
 * tree of ScriptNode objects with currentNode as the open element, and end tags climb back up;
 * once the document is closed, navigate returns to the root. Line and column advance over consumed
 * text and, less the offsets, are stamped on nodes and error messages. Prefixes declared by xmlns
 * attributes or declarePrefix go into one table that lasts for the whole parse and is not scoped
 * to an element.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.Vector;

public class MarkupParser {
    /**
     * The innermost open element; null before the first element opens.
     */
    public ScriptNode currentNode = null;
    /**
     * line starts at 1 and column at 0; column counts the characters consumed since the last
     * newline.
     */
    public int line = 1;
    public int column = 0;
    /**
     * lineOffset is subtracted from line in node positions and error messages, while columnOffset
     * is subtracted from column only in node positions.
     */
    public int lineOffset = 0;
    public int columnOffset = 0;
    public String documentName = "";
    public String baseUri = null;
    /**
     * Set to the element that was started while no element was open; navigate moves back to it.
     */
    private ScriptNode root = null;
    private MarkupHandler handler;
    /**
     * Text received but not yet consumed; an unfinished tag, comment or section waits here until a
     * later feed completes it.
     */
    private StringBuilder pending = new StringBuilder();
    /**
     * Maps prefix to URI; redeclaring a prefix replaces the earlier URI for the rest of the parse.
     */
    private Hashtable<String, String> prefixes = new Hashtable<String, String>();
    /**
     * When set, an element name with an undeclared prefix is an error.
     */
    private boolean strict = false;
    private boolean namespaceAware = false;

    public MarkupParser(MarkupHandler handler, RsbScriptParser script) {
        this.handler = handler;
    }

    public void setStrict(boolean strict) {
        this.strict = strict;
    }

    public void setNamespaceAware(boolean namespaceAware) {
        this.namespaceAware = namespaceAware;
    }

    public void declarePrefix(String prefix, String uri) {
        prefixes.put(prefix, uri);
    }

    public void navigate(String path) throws ConnectorException2 {
        // Only "/" is accepted, and only after a root was built and no element is open. A second
        // call fails because currentNode is then the root.
        if (!path.equals("/") || root == null || currentNode != null) {
            throw new ConnectorException2("rsb:parse", "The script is not a well structured XML document.");
        }
        currentNode = root;
    }

    public void feed(String text) throws ConnectorException2 {
        // New text joins the leftover tail, so a construct split across feeds is parsed once its
        // end arrives.
        pending.append(text);
        int pos = 0;
        while (pos < pending.length()) {
            int end;
            // Text with no '<' after it is still reported at once, so a run split between two
            // feeds arrives as two calls, and an entity cut by the split is not decoded.
            if (pending.charAt(pos) != '<') {
                end = pending.indexOf("<", pos);
                if (end == -1) {
                    end = pending.length();
                }
                String chars = pending.substring(pos, end);
                if (chars.trim().length() == 0) {
                    handler.onWhitespace(chars);
                } else {
                    handler.onCharacters(decode(chars));
                }
            } else if (startsWith(pos, "<!--")) {
                // Comments are dropped with no callback. Because the search starts at pos, "<!-->"
                // already counts as a whole comment.
                end = close(pos, "-->");
            } else if (startsWith(pos, "<![CDATA[")) {
                end = close(pos, "]]>");
                if (end != -1) {
                    // pos + 9 skips "<![CDATA[" and end - 3 drops "]]>"; the content is passed on
                    // without entity decoding.
                    handler.onCharacters(pending.substring(pos + 9, end - 3));
                }
            } else if (startsWith(pos, "<?")) {
                end = close(pos, "?>");
                if (end != -1) {
                    // The text between "<?" and "?>" is passed on as is.
                    handler.onProcessingInstruction(pending.substring(pos + 2, end - 2));
                }
            } else if (startsWith(pos, "<!")) {
                // Any other "<!" construct ends at the first '>' after it, and the text between
                // "<!" and '>' goes to onDeclaration.
                end = close(pos, ">");
                if (end != -1) {
                    handler.onDeclaration(pending.substring(pos + 2, end - 1));
                }
            } else {
                // A tag ends at the first '>' outside quotes, so for <a x='>'/> readTag receives
                // "a x='>'/".
                end = tagEnd(pos);
                if (end != -1) {
                    readTag(pending.substring(pos + 1, end - 1));
                }
            }
            // An unclosed construct stops the loop and stays at pos in the buffer for the next
            // feed.
            if (end == -1) {
                break;
            }
            // Positions advance only after the construct is handled, so errors and nodes from
            // readTag carry the position of the tag's '<'.
            count(pos, end);
            pos = end;
        }
        // Drops the consumed text, leaving only the unfinished tail.
        pending.delete(0, pos);
    }

    private boolean startsWith(int pos, String s) {
        // The length check comes first, so a prefix longer than the remaining buffer yields false
        // instead of throwing.
        return pending.length() >= pos + s.length() && pending.substring(pos, pos + s.length()).equals(s);
    }

    private int close(int pos, String s) {
        // Returns the index just past s, or -1 when s has not arrived yet.
        int end = pending.indexOf(s, pos);
        return end == -1 ? -1 : end + s.length();
    }

    private int tagEnd(int pos) {
        // Scans from just after '<' and tracks an open quote, so a '>' inside a quoted value does
        // not end the tag; returns -1 when no unquoted '>' has arrived.
        char quote = 0;
        for (int i = pos + 1; i < pending.length(); i++) {
            char c = pending.charAt(i);
            if (quote != 0) {
                // Only the same quote character closes it, so a ' inside "..." is plain text.
                quote = c == quote ? 0 : quote;
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '>') {
                return i + 1;
            }
        }
        return -1;
    }

    private void count(int from, int to) {
        for (int i = from; i < to; i++) {
            // Only '\n' starts a new line, so a '\r' counts as a column.
            if (pending.charAt(i) == '\n') {
                line++;
                column = 0;
            } else {
                column++;
            }
        }
    }

    /**
     * Receives the text of one start, end or empty-element tag without its angle brackets.
     */
    private void readTag(String tag) throws ConnectorException2 {
        // An end tag must name the open element exactly, prefix included; otherwise, or when
        // nothing is open, it is a parse error.
        if (tag.startsWith("/")) {
            String qName = tag.substring(1).trim();
            if (currentNode == null || !qName.equals(currentNode.getTag())) {
                throw new ConnectorException2("rsb:parse", "Unexpected end tag </" + qName + "> at line " + (line - lineOffset) + ".");
            }
            endElement();
            return;
        }
        // A trailing '/' marks an empty element, which is opened and then closed at once below.
        boolean empty = tag.endsWith("/");
        if (empty) {
            tag = tag.substring(0, tag.length() - 1);
        }
        int i = 0;
        // The name runs to the first whitespace: 'rsb:set a="x"' gives qName "rsb:set".
        while (i < tag.length() && !Character.isWhitespace(tag.charAt(i))) {
            i++;
        }
        String qName = tag.substring(0, i);
        Vector<AttributeEntry> attributes = new Vector<AttributeEntry>();
        Vector<AttributeEntry> namespaces = new Vector<AttributeEntry>();
        // Each pass reads one name="value" pair. The name is the trimmed text before the next '=',
        // and the value ends at the next copy of its opening quote.
        while (i < tag.length()) {
            int eq = tag.indexOf('=', i);
            // Trailing text with no '=' after it is an error; only whitespace may end the
            // attribute list.
            if (eq == -1) {
                if (tag.substring(i).trim().length() > 0) {
                    throw new ConnectorException2("rsb:parse", "Malformed attribute in <" + qName + "> at line " + (line - lineOffset) + ".");
                }
                break;
            }
            String attrName = tag.substring(i, eq).trim();
            int start = eq + 1;
            while (start < tag.length() && Character.isWhitespace(tag.charAt(start))) {
                start++;
            }
            // When the value does not start with a quote, or its closing quote is missing, the
            // check below rejects the attribute.
            int end = start < tag.length() ? tag.indexOf(tag.charAt(start), start + 1) : -1;
            if (end == -1 || (tag.charAt(start) != '"' && tag.charAt(start) != '\'')) {
                throw new ConnectorException2("rsb:parse", "Malformed attribute " + attrName + " in <" + qName + "> at line " + (line - lineOffset) + ".");
            }
            // Values are entity-decoded, so title="a &amp; b" yields "a & b".
            String value = decode(tag.substring(start + 1, end));
            // xmlns declares the default prefix "" and xmlns:p declares p. The mapping goes into
            // the shared prefix table, stays out of the attribute list, and is reported only by a
            // namespace-aware parser.
            if (attrName.equals("xmlns") || attrName.startsWith("xmlns:")) {
                String prefix = attrName.equals("xmlns") ? "" : attrName.substring(6);
                namespaces.add(new AttributeEntry(prefix, value));
                declarePrefix(prefix, value);
                if (namespaceAware) {
                    handler.onPrefixMapping(prefix, value);
                }
            } else {
                attributes.add(new AttributeEntry(attrName, value));
            }
            i = end + 1;
        }
        // An unprefixed name resolves through the "" entry, so it takes a default namespace
        // declared by xmlns, or null when none was declared.
        int colon = qName.indexOf(':');
        String prefix = colon == -1 ? "" : qName.substring(0, colon);
        // With no colon, colon + 1 is 0 and the local name is the whole name.
        String localName = qName.substring(colon + 1);
        String uri = prefixes.get(prefix);
        // Only prefixed names are checked, so an unprefixed name without a default namespace
        // passes.
        if (strict && colon != -1 && uri == null) {
            throw new ConnectorException2("rsb:parse", "The prefix " + prefix + " is not declared at line " + (line - lineOffset) + ".");
        }
        // The start event fires before the node is built, and isDocument is true when no element
        // is open.
        handler.onStartElement(uri, localName, qName, currentNode == null);
        // Because feed counts positions only after readTag returns, the line and column stored
        // here mark this tag's '<'.
        ScriptNode node = new ScriptNode(currentNode, uri, qName, prefix, localName, attributes, namespaces, column - columnOffset, -1, this, line - lineOffset);
        // An element opened while nothing is open becomes the root, replacing any earlier root.
        if (currentNode == null) {
            root = node;
        } else {
            currentNode.addChild(node);
        }
        currentNode = node;
        // An empty element fires onEndElement right after onStartElement and leaves the parent
        // open.
        if (empty) {
            endElement();
        }
    }

    /**
     * Reports the end of the open element, flagged as the document element when it is the root,
     * and makes the node's parent the open element.
     */
    private void endElement() {
        handler.onEndElement(currentNode.namespaceUri, currentNode.getName(), currentNode.getTag(), currentNode == root);
        currentNode = (ScriptNode) currentNode.getParent();
    }

    private static String decode(String text) {
        // Replaces the five predefined XML entities and decimal or hex character references; text
        // without '&' is returned unchanged.
        if (text.indexOf('&') == -1) {
            return text;
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            int semi = text.indexOf(';', i);
            // An '&' with no ';' anywhere after it is copied as is.
            if (text.charAt(i) != '&' || semi == -1) {
                out.append(text.charAt(i));
                continue;
            }
            String entity = text.substring(i + 1, semi);
            if (entity.equals("lt")) {
                out.append('<');
            } else if (entity.equals("gt")) {
                out.append('>');
            } else if (entity.equals("amp")) {
                out.append('&');
            } else if (entity.equals("quot")) {
                out.append('"');
            } else if (entity.equals("apos")) {
                out.append('\'');
            } else if (entity.startsWith("#x")) {
                // "&#x41;" reads 41 as hex and appends code point 65; a malformed number throws
                // NumberFormatException out of feed.
                out.appendCodePoint(Integer.parseInt(entity.substring(2), 16));
            } else if (entity.startsWith("#")) {
                out.appendCodePoint(Integer.parseInt(entity.substring(1)));
            } else {
                // An unknown entity keeps its '&', and the loop continues with the next character,
                // so the name and ';' are copied as plain text.
                out.append('&');
                continue;
            }
            // Jumping to the ';' lets the loop increment resume just after the entity.
            i = semi;
        }
        return out.toString();
    }
}
