/*
 * Turns markup script text into a tree of runnable script elements and runs it. parse checks that
 * the path exists and reads the file. parseScript feeds the text to a MarkupParser that calls back
 * into this handler, and buildTree takes the root's directive as rootElement. Text between tags
 * becomes print nodes: whitespace is buffered, character data is printed at once, and buffered
 * text is flushed at element boundaries. Compile failures from the callbacks pile up in errors and
 * are raised together after the feed, and execute runs the root with baseUri pushed on the
 * connection's stack.
 */
package EvdeVan;

import java.util.Vector;

public class RsbScriptParser implements ScriptProvider, MarkupHandler {
    /**
     * The print node most recently made under printParent; later text with the same parent is
     * added to it.
     */
    private PrintElement printElement;
    /**
     * Collects compile failures from the callbacks. parseScript resets it and throws if anything
     * was added.
     */
    private String errors;
    private ScriptNode printParent;
    public ScriptNode rootNode = null;
    public ScriptElement rootElement = null;
    private String scriptPath;
    private String baseUri = null;
    /**
     * When true, the body is fed inside an rsb:script element that declares the namespace, giving
     * the parse one root.
     */
    public boolean wrapScript = true;
    private MarkupParser parser;
    /**
     * Holds whitespace, and briefly character data, that has not been printed yet.
     */
    private StringBuffer textBuffer = new StringBuffer();
    /**
     * Set once text or markup has been printed in the current content, so the next element
     * boundary flushes the buffer.
     */
    private boolean textPending = false;
    private String sourceText = "";
    private boolean strict = false;
    /**
     * When null or empty, files are read with ExcelOnlineConnection2.defaultEncoding.
     */
    private String encoding = null;
    private String pendingOutput = null;
    private String pendingName = null;
    /**
     * False inside elements listed in ElementNames.noTextElements, which stops print nodes for
     * their text.
     */
    private boolean emitText = true;

    public RsbScriptParser(String url) {
        if (url != null) {
            // Resolves the url to a script path and keeps its directory as the base URI that
            // execute pushes.
            scriptPath = ScriptLoader.resolvePath(null, url);
            baseUri = ScriptLoader.getDirectory(scriptPath);
        } else {
            Object unused = null;
        }

        printParent = null;
        printElement = null;
    }

    public RsbScriptParser(String script, String baseUri) {
        // Stores the first argument as the path that exists and parse use; nothing is resolved
        // here.
        scriptPath = script;
        this.baseUri = baseUri;
        printParent = null;
        printElement = null;
    }

    @Override
    public ScriptElement getRootElement() {
        return rootElement;
    }

    @Override
    public String getPath() {
        return scriptPath;
    }

    @Override
    public void execute(ConnectionHandle connection) throws ConnectorException2 {
        try {
            // Pushed and popped under the same test, with the pop in finally, so the stack stays
            // balanced even when the root element throws.
            if (baseUri != null) {
                connection.baseUriStack.push(baseUri);
            }

            if (rootElement != null) {
                rootElement.execute(connection);
            }
        } finally {
            if (baseUri != null) {
                connection.baseUriStack.pop();
            }

        }

    }

    private void parseFile(String fileName) throws ConnectorException2 {
        Object unused = null;
        String text = null;
        if (ScriptLoader.isEmpty(encoding)) {
            text = ScriptLoader.readText(null, fileName, ExcelOnlineConnection2.defaultEncoding);
        } else {
            text = ScriptLoader.readText(null, fileName, encoding);
        }

        // The script's directory is the parser base, with no preamble or epilogue.
        parseScript(baseUri, fileName, text, null, null);
    }

    // Prints the buffered text up to its last line break (and a preceding carriage return).
    private void flushText() {
        int end = textBuffer.lastIndexOf("\n");
        Object unused = null;
        String text;
        if (end != -1) {
            // A carriage return just before the last line feed is dropped as well. For example,
            // "ab\r\ncd" gives end 3, then 2, so "ab" is printed and "cd" is not.
            if (end > 0 && textBuffer.charAt(end - 1) == 13) {
                --end;
            }

            text = textBuffer.substring(0, end);
        } else {
            // With no line break, the whole buffer is printed.
            text = textBuffer.toString();
        }

        appendPrint(text);
    }

    // Appends to the current print node, or adds a new one under the current node.
    private void appendPrint(String text) {
        try {
            ScriptNode parentElement = parser.currentNode;
            // Text with no current node is discarded.
            if (parentElement == null) {
                return;
            }

            if (printParent == parentElement && printElement != null) {
                printElement.appendText(text);
            } else {
                // Otherwise a new rsb:print node is compiled and attached, and it is remembered
                // with its parent so later text can join it.
                ScriptNode node = new ScriptNode(parentElement, "http://www.scriptops.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, parser, parser.line);
                node.text.append(text);
                NodeCompiler.compile(node);
                parentElement.addChild(node);
                printParent = parentElement;
                printElement = (PrintElement) node.directive;
            }
        } catch (ConnectorException2 ex) {
            // A failure does not stop parsing; it is recorded and raised by parseScript after the
            // feed.
            errors = errors + "Code: " + ex.getCode() + "\nMessage: " + ExceptionMessages.getMessage(ex) + "\n";
        }

    }

    @Override
    public void onCharacters(String chars) {
        if (emitText && chars != null) {
            if (chars.length() != 0) {
                // Any buffered whitespace is printed along with these characters, then the buffer
                // is emptied.
                textBuffer.append(chars);
                appendPrint(textBuffer.toString());
                textPending = true;
                textBuffer.setLength(0);
            }
        }
    }

    @Override
    public void onTarget(String target) {
    }

    @Override
    public void onEndElement(String uri, String localName, String qName, boolean isDocument) {
        if (textPending && emitText) {
            flushText();
        }

        // What follows the closing tag belongs to the parent, so text output is turned back on.
        emitText = true;
        textBuffer.setLength(0);
        textPending = false;
        ScriptNode node = parser.currentNode;

        try {
            // The closed element is compiled now that its children and text are in place.
            NodeCompiler.compile(node);
            if (printElement != null) {
                // Clears the join target, so text after this element gets a new print node placed
                // after it rather than joining an earlier one.
                printElement = null;
            }
        } catch (ConnectorException2 ex) {
            errors = errors + ex.getCode() + " -- " + ex.getDetails() + " -- " + ExceptionMessages.getMessage(ex) + "\n";
        }

    }

    @Override
    public void onTemplate(String template) {
    }

    @Override
    public void onError(int severity, String errorText) {
    }

    @Override
    public void onAttribute(String attrName, String[] attrValue) {
    }

    @Override
    public void onWhitespace(String chars) {
        // Whitespace is only buffered. It is printed with the next characters, or up to its last
        // line break at the next element boundary.
        textBuffer.append(chars);
    }

    @Override
    public void onDeclaration(String text) {
        if (text != null) {
            if (text.length() != 0) {
                ScriptNode parentElement = parser.currentNode;
                if (parentElement == null) {
                    return;
                }

                try {
                    ScriptNode node = new ScriptNode(parentElement, "http://www.scriptops.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, parser, parser.line);
                    // The declaration is printed back as literal markup in its own print node,
                    // which is not used as a join target.
                    node.text.append("<!" + text + ">");
                    NodeCompiler.compile(node);
                    parentElement.addChild(node);
                } catch (ConnectorException2 ex) {
                    errors = errors + "Code: " + ex.getCode() + "\nMessage: " + ExceptionMessages.getMessage(ex) + "\n";
                }

                textPending = true;
            }
        }
    }

    @Override
    public void onProcessingInstruction(String text) {
        if (text != null) {
            if (text.length() != 0) {
                ScriptNode parentElement = parser.currentNode;
                if (parentElement == null) {
                    return;
                }

                try {
                    ScriptNode node = new ScriptNode(parentElement, "http://www.scriptops.example/ns?ScriptOps/v2/", "rsb:print", "rsb", "print", new Vector(), new Vector(), -1, -1, parser, parser.line);
                    // A processing instruction is likewise printed back verbatim in its own print
                    // node.
                    node.text.append("<?" + text + "?>");
                    NodeCompiler.compile(node);
                    parentElement.addChild(node);
                } catch (ConnectorException2 ex) {
                    errors = errors + "Code: " + ex.getCode() + "\nMessage: " + ExceptionMessages.getMessage(ex) + "\n";
                }

                textPending = true;
            }
        }
    }

    @Override
    public void onInformation(String name, String information) {
    }

    @Override
    public void onStartElement(String uri, String localName, String qName, boolean isDocument) {
        // Text still pending from the enclosing content is flushed before the new element opens.
        if (textPending && emitText) {
            flushText();
        }

        // Text inside these elements is not turned into print nodes.
        if (ElementNames.noTextElements.contains(localName)) {
            emitText = false;
        } else {
            emitText = true;
        }

        textBuffer.setLength(0);
        textPending = false;
    }

    @Override
    public void onPrefixMapping(String prefix, String uri) {
    }

    public boolean exists() {
        // A null or empty path, or any failure from the value source, counts as not existing.
        if (scriptPath != null && !scriptPath.equals("")) {
            ValueSource vs = new ConnectionValueSource(null);

            try {
                return vs.exists(scriptPath, "");
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
    }

    public void parse() throws ConnectorException2 {
        if (scriptPath != null && !scriptPath.equals("")) {
            if (!exists()) {
                // A missing file fails here with an rsb:parse error before any parsing starts.
                throw new ConnectorException2("rsb:parse", "The file '" + scriptPath + "' does not exist.");
            } else {
                parseFile(scriptPath);
            }
        } else {
            throw new ConnectorException2("rsb:parse", "The script filename should be specified.");
        }
    }

    public void parseScript(String baseUri, String docName, String body, String preamble, String epilogue) throws ConnectorException2 {
        try {
            this.baseUri = baseUri;
            // A new parser is made for each call, with this object handling its callbacks.
            parser = new MarkupParser(this, this);
            parser.setStrict(strict);
            parser.setNamespaceAware(true);
            if (docName == null) {
                docName = "";
            }

            parser.documentName = docName;
            parser.baseUri = baseUri;
            NameSet.register(parser);
            // Errors left from an earlier parse are discarded.
            errors = "";
            sourceText = body;
            if (wrapScript) {
                // The wrapper binds both the lower-case and upper-case rsb prefixes to the same
                // namespace.
                parser.feed("<rsb:script xmlns:rsb=\"http://www.scriptops.example/ns?ScriptOps/v2/\" xmlns:RSB=\"http://www.scriptops.example/ns?ScriptOps/v2/\">");
            }

            if (preamble != null) {
                parser.feed(preamble);
            }

            // Positions inside the body are reported relative to where it starts.
            parser.lineOffset = parser.line - 1;
            parser.columnOffset = parser.column;
            // Text output starts on for the body, whatever state earlier callbacks left.
            emitText = true;
            parser.feed(body);
            if (epilogue != null) {
                parser.feed(epilogue);
            }

            if (wrapScript) {
                parser.feed("</rsb:script>");
            }

            // Any error recorded by the callbacks fails the parse before the tree is built.
            if (!errors.equals("")) {
                throw new ConnectorException2("rsb:parse", "\n" + errors);
            }

            buildTree();
            if (rootElement == null) {
                throw new ConnectorException2("rsb:parse", "The RSBScript being parsed is not a well structured XML document.");
            }
        } catch (Exception ex) {
            // Every failure in the try, including the two thrown above, is rethrown as an
            // rsb:parse error that begins with the collected errors.
            throw new ConnectorException2("rsb:parse", "\n" + errors + "\n " + ExceptionMessages.getMessage(ex));
        }
    }

    private void buildTree() throws ConnectorException2 {
        // The directive at the document root becomes rootElement.
        parser.navigate("/");
        rootNode = parser.currentNode;
        rootElement = (ScriptElement) rootNode.directive;
    }
}
