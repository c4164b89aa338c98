/*
 * Carries the state of one script run: stacks of inputs, current items, headers and writers, named
 * items, a table of objects, and the documents of the operation being invoked. invoke swaps in an
 * operation's documents and callback, runs it, and restores the previous ones in finally, so each
 * nested call sees its own and the caller gets its own back. Callers must pair each push with a
 * pop. getInput and getCurrentNode peek without a check and throw EmptyStackException on an empty
 * stack, while the header and writer getters return null. Named items and objects are keyed tables
 * that the lookup methods search.
 */
package EvdeVan;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class ConnectionHandle {
    public RuntimeSettings settings = new RuntimeSettings();
    public ScriptState scriptState = new ScriptState();
    public Stack<String> baseUriStack = new Stack<String>();
    public Stack<String> includeStack = new Stack<String>();
    /**
     * While this is null, write discards its text.
     */
    public OutputStream responseStream = null;
    public String method = "GET";
    public InfoDirective info = null;
    /**
     * Stays -1 until the first error other than ContinueException or BreakException is recorded.
     */
    public int errorLine = -1;
    /**
     * Set by setLine and copied into errorLine on the first counted error.
     */
    private int line = -1;
    private Stack<Directive> directives = new Stack<Directive>();
    /**
     * setItem lowercases its keys, but the constructor's entry uses about.name as it is.
     */
    private Hashtable<String, XmlBuilder> items = new Hashtable<String, XmlBuilder>();
    private Stack<XmlBuilder> itemStack = new Stack<XmlBuilder>();
    private Stack<XmlBuilder> inputStack = new Stack<XmlBuilder>();
    private Stack<XmlBuilder> headerStack = new Stack<XmlBuilder>();
    private Stack<NodeWriter> writerStack = new Stack<NodeWriter>();
    private Hashtable<String, Object> objects = new Hashtable<String, Object>();
    private OperationRegistry libraries = new OperationRegistry();
    private XmlBuilder requestElement = new XmlBuilder();
    private XmlBuilder inputDocument = null;
    private XmlBuilder resultDocument = null;
    private XmlBuilder auxDocument = null;
    private NodeWriter callback = null;

    public ConnectionHandle() {
        // Field initializers run first, so settings is already set here.
        baseUriStack.push(settings.appDirectory);
        XmlBuilder input = new XmlBuilder();
        // One shared empty node starts both stacks, so before any push getInput and getCurrentNode
        // return the same node.
        inputStack.push(input);
        itemStack.push(input);
        SystemInfoProvider about = new SystemInfoProvider(this);
        items.put(about.name, about);
    }

    public void setLine(int line) {
        this.line = line;
    }

    public void enterDirective(Directive directive) {
        directives.push(directive);
    }

    public void exitDirective(Directive directive) {
        // Removes the first occurrence of that directive wherever it sits, not only the top.
        directives.remove(directive);
    }

    public void handleError(Directive directive, ConnectorException2 ex) {
        // Only the first counted error sets errorLine, so later errors keep the earlier line.
        if (errorLine == -1 && !(ex instanceof ContinueException) && !(ex instanceof BreakException)) {
            errorLine = line;
        }
    }

    public XmlBuilder getCurrentNode() {
        return itemStack.peek();
    }

    public XmlBuilder newNode() {
        return new XmlBuilder();
    }

    public void pushItem(XmlBuilder item) {
        itemStack.push(item);
    }

    public void popItem() {
        itemStack.pop();
    }

    public void setItem(String name, XmlBuilder item) {
        items.put(name.toLowerCase(), item);
    }

    public XmlBuilder getInput() {
        return inputStack.peek();
    }

    public XmlBuilder getInput(String name) {
        // "_input", in any case, means the top of the input stack. Other names are looked up
        // lowercased and give null when absent.
        return name.equalsIgnoreCase("_input") ? getInput() : items.get(name.toLowerCase());
    }

    public XmlBuilder getOutput(String name) {
        // An unknown name gets an empty node registered on first use, so later calls with that
        // name return the same node.
        XmlBuilder item = getInput(name);
        if (item == null) {
            item = new XmlBuilder();
            setItem(name, item);
        }
        return item;
    }

    public void pushInput(XmlBuilder input) {
        inputStack.push(input);
    }

    public void popInput() {
        inputStack.pop();
    }

    public XmlBuilder getHeader() {
        // Returns null instead of throwing when no header has been pushed.
        return headerStack.isEmpty() ? null : headerStack.peek();
    }

    public void pushHeader(XmlBuilder header) {
        headerStack.push(header);
    }

    public void popHeader() {
        headerStack.pop();
    }

    public NodeWriter getWriter() {
        return writerStack.isEmpty() ? null : writerStack.peek();
    }

    public void pushWriter(NodeWriter writer) {
        writerStack.push(writer);
    }

    public void popWriter() {
        writerStack.pop();
    }

    public String findValue(String name) {
        int dot = name.indexOf('.');
        // A name such as "row.id" reads id from the item named row when that item exists.
        // Otherwise, and for a name with no dot or a leading dot, the whole name is looked up from
        // the current node.
        if (dot > 0 && getInput(name.substring(0, dot)) != null) {
            return getInput(name.substring(0, dot)).getValue(name.substring(dot + 1), false);
        }
        return getCurrentNode().findValue(name, false);
    }

    public void write(String text) throws ConnectorException2 {
        // With a stream the text is written as UTF-8, and an IOException becomes an rsb:print
        // error.
        if (responseStream != null) {
            try {
                responseStream.write(text.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ex) {
                throw new ConnectorException2("rsb:print", "Unable to write the output. " + ExceptionMessages.getMessage(ex));
            }
        }
    }

    public XmlBuilder getRequestElement() {
        return requestElement;
    }

    public XmlBuilder getInputDocument() {
        return inputDocument;
    }

    public XmlBuilder getResultDocument() {
        return resultDocument;
    }

    public XmlBuilder getAuxDocument() {
        return auxDocument;
    }

    public NodeWriter getCallback() {
        return callback;
    }

    public OperationRegistry getLibraries() {
        return libraries;
    }

    public void invoke(String operation, XmlBuilder input, NodeWriter callback, XmlBuilder output, XmlBuilder aux) throws ConnectorException2 {
        // The operation name is resolved through the library registry before the call.
        invoke(libraries.create(operation), input, callback, output, aux);
    }

    // The operation reads the call's input as its result document and fills and pushes its input document.
    public void invoke(ResponseVisitor operation, XmlBuilder input, NodeWriter callback, XmlBuilder output, XmlBuilder aux) throws ConnectorException2 {
        // The outgoing documents and callback are saved so they can be restored however the
        // operation ends.
        XmlBuilder oldInput = inputDocument, oldResult = resultDocument, oldAux = auxDocument;
        NodeWriter oldCallback = this.callback;
        // Null arguments become empty nodes. A null callback falls back to the top writer, which
        // may itself be null.
        resultDocument = input == null ? new XmlBuilder() : input;
        inputDocument = output == null ? new XmlBuilder() : output;
        auxDocument = aux == null ? new XmlBuilder() : aux;
        this.callback = callback == null ? getWriter() : callback;
        try {
            operation.execute(new ProcedureCaller(this));
        } finally {
            // These restores run even when the operation throws.
            inputDocument = oldInput;
            resultDocument = oldResult;
            auxDocument = oldAux;
            this.callback = oldCallback;
        }
    }

    public void invokeKeyword(String namespaceUri, String keyword, XmlBuilder input, NodeWriter callback, XmlBuilder output) throws ConnectorException2 {
        invoke(libraries.createKeyword(namespaceUri, keyword), input, callback, output, null);
    }

    public Vector fetch(FeedCache feed, XmlBuilder input, XmlBuilder template, XmlBuilder aux) throws ConnectorException2 {
        XmlBuilder oldAux = auxDocument;
        // The input is pushed and aux replaced only for the feed's run, and both are undone in
        // finally. Unlike invoke, a null aux stays null.
        pushInput(input == null ? new XmlBuilder() : input);
        auxDocument = aux;
        // omitPreamble is set on the feed and not reset afterwards.
        feed.omitPreamble = true;
        try {
            feed.writeFeedItems(this, template == null ? new XmlBuilder() : template);
        } finally {
            popInput();
            auxDocument = oldAux;
        }
        // The items are copied and the first one is dropped: items [A, B, C] give [B, C], and an
        // empty feed gives an empty vector.
        Vector fetched = new Vector(feed.getItems());
        if (!fetched.isEmpty()) {
            fetched.remove(0);
        }
        return fetched;
    }

    public Hashtable<String, Object> getProperties() {
        return objects;
    }

    // A handle of its own for another thread, with the same objects.
    public ConnectionHandle duplicate(Hashtable<String, Object> objects, XmlBuilder input, XmlBuilder result, XmlBuilder aux) {
        // The copy starts with fresh stacks, named items, settings and a null response stream, and
        // takes the method and the three documents given.
        ConnectionHandle copy = new ConnectionHandle();
        // The entries are copied into the copy's own table, so a later setObject on either handle
        // does not affect the other, though the objects themselves are shared.
        copy.objects.putAll(objects);
        copy.method = method;
        copy.inputDocument = input;
        copy.resultDocument = result;
        copy.auxDocument = aux;
        return copy;
    }

    /**
     * Returns null for a missing key, whereas getObject throws.
     */
    public Object findObject(String key) {
        return objects.get(key);
    }

    public Object getObject(String key) throws ConnectorException2 {
        Object value = objects.get(key);
        // A missing key fails with rsb:object and names the key.
        if (value == null) {
            throw new ConnectorException2("rsb:object", "The object " + key + " is not set.");
        }
        return value;
    }

    public void setObject(String key, Object value) {
        // A null value removes the key, since Hashtable cannot hold null, so findObject then
        // returns null.
        if (value == null) {
            objects.remove(key);
        } else {
            objects.put(key, value);
        }
    }
}
