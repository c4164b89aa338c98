/*
 * Splits a slash path into steps and walks them with a cursor that starts on the first step.
 */
package EvdeVan;

import java.util.Vector;

class PathStep {
    private final String[] steps;
    private int index = 0;

    // Steps are split at '/' outside brackets, so "a[@b='c/d']" stays one step.
    public PathStep(String path) {
        Vector<String> parts = new Vector<String>();
        int depth = 0;
        int start = 0;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            // Brackets nest, so a ']' closes only one level, and a slash at any depth above zero
            // is kept.
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == '/' && depth == 0) {
                parts.add(path.substring(start, i));
                start = i + 1;
            }
        }
        // The tail is always added: "a/b[@c='d/e']/f" gives a, b[@c='d/e'] and f, and an empty
        // path gives one empty step.
        parts.add(path.substring(start));
        steps = parts.toArray(new String[0]);
    }

    public String getCurrent() {
        return steps[index];
    }

    public boolean moveNext() {
        // At the last step it returns false and the cursor stays where it is.
        if (index + 1 >= steps.length) {
            return false;
        }
        index++;
        return true;
    }
}
