/*
 * Buffers input bytes while enabled, and in mode 3 endInput parses them as JSON into a tree of
 * TreeElement nodes whose root is named json. A cursor, current, starts at the root and is moved
 * by setPath or tryPath, which take slash-separated steps with dot, dot-dot and name[n] positions.
 * The getters then read the text, the raw JSON source, the name, the parent path or the children
 * of the node under the cursor. The order is setEnabled(true) and setMode(3), then input, then
 * endInput, then navigation; reset drops the buffer and the tree.
 */
package EvdeVan;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

class DocumentTree {
    private static final JsonFactory FACTORY = new JsonFactory();
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    /**
     * Starts false, so input is ignored until setEnabled(true) is called.
     */
    private boolean enabled = false;
    private int mode = 0;
    private TreeElement root;
    private TreeElement current;

    public DocumentTree(Object owner, Object context) {
    }

    /**
     * enabled and mode are kept, so the tree can be filled again right away.
     */
    public void reset() {
        input.reset();
        root = null;
        current = null;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Mode 3 reads the input as JSON; the tree's root is then "/json".
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Chunks are appended in order, so one JSON text can arrive split across several calls.
     */
    public void input(byte[] data) {
        if (enabled) {
            input.write(data, 0, data.length);
        }
    }

    public void endInput() {
        // When the tree is disabled or in another mode, root and current are left as they were.
        if (!enabled || mode != 3) {
            return;
        }
        // Decoded only once the whole input has arrived, so a multi-byte character split across
        // chunks is decoded correctly.
        String text = input.toString(StandardCharsets.UTF_8);
        try (JsonParser parser = FACTORY.createParser(text)) {
            // Empty or whitespace-only input gives no token and raises ArchiveException.
            if (parser.nextToken() == null) {
                throw new ArchiveException(1, "No JSON data.");
            }
            root = read(parser, text, "json", null, false);
            current = root;
        } catch (IOException ex) {
            // JSON syntax errors arrive as IOException and are rethrown as ArchiveException.
            throw new ArchiveException(ex);
        }
    }

    /**
     * The parser must sit on the value's first token; it returns sitting on the value's last
     * token, which is END_OBJECT, END_ARRAY or the scalar itself.
     */
    private static TreeElement read(JsonParser parser, String text, String name, TreeElement parent, boolean inArray) throws IOException {
        TreeElement element = new TreeElement(name, parent, inArray);
        // Char offsets match positions in text because the parser reads that same String.
        int start = (int) parser.currentTokenLocation().getCharOffset();
        JsonToken token = parser.currentToken();
        if (token == JsonToken.START_OBJECT) {
            while (parser.nextToken() != JsonToken.END_OBJECT) {
                String key = parser.currentName();
                // Steps from the field name onto its value before recursing.
                parser.nextToken();
                element.children.add(read(parser, text, key, element, false));
            }
        } else if (token == JsonToken.START_ARRAY) {
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // Array items take the array's name and are marked inArray, so paths address them
                // by position; for example, in {"a":[1,2]} the second item's path is /json/a/[2].
                element.children.add(read(parser, text, name, element, true));
            }
        } else {
            // For a string this is the text without its quotes; numbers come as written and null
            // as the word null.
            element.text = parser.getText();
        }
        // The raw JSON source of this value, from its first token to the parser's current offset.
        element.subTree = text.substring(start, (int) parser.currentLocation().getCharOffset());
        return element;
    }

    public String getPath() {
        return current == null ? "" : pathOf(current);
    }

    /**
     * For example, in {"a":{"b":1}} the node b gives /json/a/b.
     */
    private static String pathOf(TreeElement element) {
        if (element.parent == null) {
            return "/" + element.getName();
        }
        if (element.inArray) {
            // Positions are 1-based within the parent's children, matching the name[n] steps that
            // child reads back.
            return pathOf(element.parent) + "/[" + (element.parent.children.indexOf(element) + 1) + "]";
        }
        return pathOf(element.parent) + "/" + element.getName();
    }

    /**
     * Throws when the path fails to resolve, and leaves current unchanged in that case.
     */
    public void setPath(String path) {
        if (!tryPath(path)) {
            throw new ArchiveException(1, "Invalid JSON path: " + path + ".");
        }
    }

    public boolean tryPath(String path) {
        // An absolute path starts with no node, so its first real step must name the root; a
        // relative path starts from current.
        TreeElement element = path.startsWith("/") ? null : current;
        // Empty steps from a leading or doubled slash, and dot steps, are skipped.
        for (String step : path.split("/")) {
            step = step.trim();
            if (step.length() == 0 || step.equals(".")) {
                continue;
            }
            if (element == null) {
                // For example, /json/a is accepted and /data/a returns false; a relative path also
                // lands here when no tree is loaded.
                if (root == null || !step.equals(root.getName())) {
                    return false;
                }
                element = root;
                continue;
            }
            // Dot-dot at the root gives a null parent, so the path fails.
            element = step.equals("..") ? element.parent : child(element, step);
            if (element == null) {
                return false;
            }
        }
        // A path made only of skipped steps, such as a bare slash, never picks a node and fails.
        if (element == null) {
            return false;
        }
        // current changes only once every step has resolved.
        current = element;
        return true;
    }

    /**
     * item[2] picks the second child named item, a bare name picks the first, and [2] with no name
     * picks the second child of any name, which is the form getPath writes for array items.
     */
    private static TreeElement child(TreeElement element, String step) {
        String name = step;
        int position = 1;
        int open = step.indexOf('[');
        if (open != -1 && step.endsWith("]")) {
            name = step.substring(0, open);
            try {
                // A non-numeric index returns null; an index of 0 or below never counts down to
                // zero, so it also finds nothing.
                position = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        for (TreeElement child : element.children) {
            // position counts down only on children whose name matches, because of the
            // short-circuit.
            if ((name.length() == 0 || name.equals(child.getName())) && --position == 0) {
                return child;
            }
        }
        return null;
    }

    /**
     * Empty when no tree is loaded.
     */
    public String getText() {
        return current == null ? "" : current.getText();
    }

    public String getSubTree() {
        return current == null ? "" : current.subTree;
    }

    public String getElementName() {
        return current == null ? "" : current.getName();
    }

    public String getParent() {
        // Empty at the root and when no tree is loaded.
        return current == null || current.parent == null ? "" : pathOf(current.parent);
    }

    public Vector getChildren() {
        // Returns the node's own children Vector, so changing it changes the tree.
        return current == null ? new Vector() : current.children;
    }

    public int getChildCount() {
        return current == null ? 0 : current.children.size();
    }
}
