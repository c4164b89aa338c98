/*
 * A reusable text holder: set replaces the content, append adds to it, and isSame compares the
 * whole text exactly.
 */
package EvdeVan;

class TextBuffer {
    private final StringBuilder text = new StringBuilder();

    public void set(String value) {
        text.setLength(0);
        text.append(value);
    }

    public void append(String value) {
        text.append(value);
    }

    public boolean isSame(String value) {
        return text.toString().equals(value);
    }

    @Override
    public String toString() {
        return text.toString();
    }
}
