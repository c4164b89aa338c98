/*
 * Parses a template text once into literal pieces and bracketed expressions; evaluate then fills
 * each expression from the connection and joins the pieces. An expression is a value name followed
 * by |-separated formatter calls, checked against the fixed formatter table at parse time and
 * applied left to right. A shared quote-aware search lets ], | and , appear inside quoted text
 * without ending a part.
 */
package EvdeVan;

import java.util.Hashtable;
import java.util.Vector;

public class FileAttribute {
    /**
     * Keys are lowercase because formatterName lowercases before every lookup; a new formatter
     * instance is created for each call.
     */
    private static final Hashtable<String, Class<? extends AggregateFunction>> FORMATTERS = new Hashtable<String, Class<? extends AggregateFunction>>();

    static {
        FORMATTERS.put("abs", AbsoluteNumberFunction.class);
        FORMATTERS.put("cot", CotFunction.class);
        FORMATTERS.put("divide", HalfUpDivideFunction.class);
        FORMATTERS.put("max", MaxFunction.class);
        FORMATTERS.put("span", SpanFunction.class);
        FORMATTERS.put("escape", ValueFormatter.class);
    }

    private String text;
    // a String is literal text, a String[] is an expression: the value name, then each formatter call
    private Vector<Object> parts = new Vector<Object>();

    /**
     * For example, "a[b|max(1, '2')]c" becomes the parts "a", {"b", "max(1, '2')"} and "c". An
     * unclosed [ or an unknown formatter name throws InvalidNodeException.
     */
    public FileAttribute(String text, TemplateContext node) throws InvalidNodeException {
        this.text = text;
        int pos = 0;
        while (pos < text.length()) {
            int open = text.indexOf('[', pos);
            if (open == -1) {
                parts.add(text.substring(pos));
                break;
            }
            // The first unquoted ] ends the expression, so brackets do not nest.
            int close = find(text, open + 1, ']');
            if (close == -1) {
                throw new InvalidNodeException(node == null ? null : node.getTag(), "Unclosed '[' in \"" + text + "\".", node);
            }
            if (open > pos) {
                parts.add(text.substring(pos, open));
            }
            Vector<String> calls = new Vector<String>();
            int start = open + 1;
            // The bar < close test leaves bars after the closing ] to later text.
            for (int bar = find(text, start, '|'); bar != -1 && bar < close; bar = find(text, start, '|')) {
                calls.add(text.substring(start, bar).trim());
                start = bar + 1;
            }
            calls.add(text.substring(start, close).trim());
            for (int i = 1; i < calls.size(); i++) {
                String name = formatterName(calls.get(i));
                if (!FORMATTERS.containsKey(name)) {
                    throw new InvalidNodeException(node == null ? null : node.getTag(), "Unknown formatter " + name + " in \"" + text + "\".", node);
                }
            }
            parts.add(calls.toArray(new String[0]));
            pos = close + 1;
        }
    }

    /**
     * Skips text between matching single or double quotes. An unmatched quote hides the rest of
     * the text, so -1 is returned.
     */
    private static int find(String text, int from, char wanted) {
        char quote = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quote != 0) {
                quote = c == quote ? 0 : quote;
            } else if (c == '\'' || c == '"') {
                quote = c;
            } else if (c == wanted) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Takes the text before any ( and lowercases it, so MAX(1) and max name the same formatter.
     */
    private static String formatterName(String call) {
        int paren = call.indexOf('(');
        return (paren == -1 ? call : call.substring(0, paren)).trim().toLowerCase();
    }

    public boolean isDynamic() {
        for (Object part : parts) {
            if (part instanceof String[]) {
                return true;
            }
        }
        return false;
    }

    public String evaluate(ConnectionHandle connection) throws ConnectorException2 {
        StringBuilder out = new StringBuilder();
        for (Object part : parts) {
            if (part instanceof String) {
                out.append((String) part);
                continue;
            }
            String[] calls = (String[]) part;
            String value = connection.findValue(calls[0]);
            for (int i = 1; i < calls.length; i++) {
                // A missing value reaches each formatter as empty text, and a null final result is
                // written as empty text too.
                value = format(calls[i], value == null ? "" : value);
            }
            out.append(value == null ? "" : value);
        }
        return out.toString();
    }

    private static String format(String call, String value) throws ConnectorException2 {
        Vector<String> args = new Vector<String>();
        int open = call.indexOf('(');
        int close = call.lastIndexOf(')');
        // Empty or missing parentheses give no arguments. Otherwise the list is split on unquoted
        // commas, and each piece is trimmed and stripped of one pair of matching outer quotes, so
        // (1, '2') yields 1 and 2.
        if (open != -1 && close > open && call.substring(open + 1, close).trim().length() > 0) {
            String list = call.substring(open + 1, close);
            int start = 0;
            for (int comma = find(list, 0, ','); ; comma = find(list, start, ',')) {
                String arg = list.substring(start, comma == -1 ? list.length() : comma).trim();
                if (arg.length() > 1 && (arg.charAt(0) == '\'' || arg.charAt(0) == '"') && arg.charAt(arg.length() - 1) == arg.charAt(0)) {
                    arg = arg.substring(1, arg.length() - 1);
                }
                args.add(arg);
                if (comma == -1) {
                    break;
                }
                start = comma + 1;
            }
        }
        try {
            // The name was checked in the constructor, so the lookup finds a class; only
            // constructing it can fail here.
            AggregateFunction formatter = FORMATTERS.get(formatterName(call)).getDeclaredConstructor().newInstance();
            return formatter.format(value, args.toArray(new String[0]));
        } catch (ReflectiveOperationException ex) {
            throw new ConnectorException2("rsb:formatter", "The formatter " + formatterName(call) + " could not be created. " + ExceptionMessages.getMessage(ex));
        }
    }

    @Override
    public String toString() {
        return text;
    }
}
