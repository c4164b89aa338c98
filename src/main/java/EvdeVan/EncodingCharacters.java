/*
 * Holds the six delimiter characters of a segment-and-field text encoding, each with a default and
 * its own getter and setter. applySettings copies all six from another EncodingCharacters at once,
 * so one instance can take over another's delimiters.
 */
package EvdeVan;

class EncodingCharacters {
    private char segmentTerminator = '\r';
    private char fieldSeparator = '|';
    private char componentSeparator = '^';
    private char repetitionSeparator = '~';
    private char escapeCharacter = '\\';
    private char subcomponentSeparator = '&';

    /**
     * An argument that is not an EncodingCharacters, including null, is ignored and leaves the
     * current characters unchanged; otherwise all six are overwritten together.
     */
    public void applySettings(Object settings) {
        if (settings instanceof EncodingCharacters) {
            EncodingCharacters other = (EncodingCharacters) settings;
            segmentTerminator = other.segmentTerminator;
            fieldSeparator = other.fieldSeparator;
            componentSeparator = other.componentSeparator;
            repetitionSeparator = other.repetitionSeparator;
            escapeCharacter = other.escapeCharacter;
            subcomponentSeparator = other.subcomponentSeparator;
        }
    }

    public char getSegmentTerminator() {
        return segmentTerminator;
    }

    public void setSegmentTerminator(char value) {
        segmentTerminator = value;
    }

    public char getFieldSeparator() {
        return fieldSeparator;
    }

    public void setFieldSeparator(char value) {
        fieldSeparator = value;
    }

    public char getComponentSeparator() {
        return componentSeparator;
    }

    public void setComponentSeparator(char value) {
        componentSeparator = value;
    }

    public char getRepetitionSeparator() {
        return repetitionSeparator;
    }

    public void setRepetitionSeparator(char value) {
        repetitionSeparator = value;
    }

    public char getEscapeCharacter() {
        return escapeCharacter;
    }

    public void setEscapeCharacter(char value) {
        escapeCharacter = value;
    }

    public char getSubcomponentSeparator() {
        return subcomponentSeparator;
    }

    public void setSubcomponentSeparator(char value) {
        subcomponentSeparator = value;
    }
}
