/*
 * Splits one delimited segment line into named attributes. The first field is the segment name,
 * and later fields become attributes named from the segment definition when one is set, otherwise
 * "NAME.i". A parsed map becomes visible through getSegment only after endSegment. beginSegment
 * clears the definition, so it must be set again for each segment.
 */
package EvdeVan;

import java.util.Vector;

class MessageParser {
    private ParseListener listener;
    private EncodingCharacters encoding = new EncodingCharacters();
    private SegmentDefinition definition;
    private AttributeMap pending;
    private AttributeMap segment;

    public void setListener(ParseListener listener) {
        this.listener = listener;
    }

    public void clear() {
        encoding = new EncodingCharacters();
        definition = null;
        pending = null;
        segment = null;
    }

    public void beginSegment() {
        pending = null;
        definition = null;
    }

    public void setEncoding(EncodingCharacters encoding) {
        this.encoding = encoding;
    }

    public void setSegmentDefinition(SegmentDefinition definition) {
        this.definition = definition;
    }

    public void parse(MessageSource source, String text) {
        String[] values = split(text, encoding.getFieldSeparator());
        pending = new AttributeMap(values[0]);
        for (int i = 1; i < values.length; i++) {
            // Field i uses definition entry i - 1. With '|' as separator and a two-field
            // definition, "PID|a|b|c" gives the first two fields their defined names and the third
            // "PID.3".
            String name = definition != null && i <= definition.getFieldCount() ? definition.getField(i - 1).getName() : values[0] + "." + i;
            // An empty field gets no components rather than one empty component.
            String[] components = values[i].length() == 0 ? new String[0] : split(values[i], encoding.getComponentSeparator());
            pending.add(new Attribute(name, values[i], components));
        }
    }

    public void endSegment() {
        // Publishes the map from the last parse; if nothing was parsed since beginSegment, the
        // segment becomes null.
        segment = pending;
    }

    public AttributeMap getSegment() {
        return segment;
    }

    /**
     * Keeps empty and trailing fields and matches the separator literally: "a||" gives "a", "",
     * "". Empty text gives one empty field, so values[0] always exists.
     */
    private static String[] split(String text, char separator) {
        Vector<String> parts = new Vector<String>();
        int start = 0;
        for (int i = text.indexOf(separator); i != -1; i = text.indexOf(separator, start)) {
            parts.add(text.substring(start, i));
            start = i + 1;
        }
        parts.add(text.substring(start));
        return parts.toArray(new String[0]);
    }
}
