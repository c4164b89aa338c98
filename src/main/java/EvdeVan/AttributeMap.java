/*
 * Holds a named node's fields in insertion order, together with two lists of segment definitions,
 * one for segments and one for closing segments, which code in the package can read directly.
 */
package EvdeVan;

import java.util.Vector;

class AttributeMap {
    private final String name;
    private final Vector<Attribute> fields = new Vector<Attribute>();
    final Vector<SegmentDefinition> segments = new Vector<SegmentDefinition>();
    final Vector<SegmentDefinition> closingSegments = new Vector<SegmentDefinition>();

    public AttributeMap(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void add(Attribute field) {
        fields.add(field);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public Attribute getField(int index) {
        return fields.get(index);
    }

    // HL7 numbers fields from 1: field 9 of an MSH is getField(8).
    public String getFieldValue(int number) {
        // Numbers outside 1 to the field count give an empty string rather than an error.
        return number >= 1 && number <= fields.size() ? fields.get(number - 1).getValue() : "";
    }

    public Attribute getAttribute(String name) {
        // Names match case-sensitively, and the first match is returned, or null when none
        // matches.
        for (Attribute field : fields) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    public void addSegment(SegmentDefinition definition) {
        segments.add(definition);
    }

    public void addClosingSegment(SegmentDefinition definition) {
        closingSegments.add(definition);
    }
}
