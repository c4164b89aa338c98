/*
 * Builds a segment definition through setters, keeping simple and composite fields in one ordered
 * vector.
 */
package EvdeVan;

import java.util.Vector;

class SegmentDefinition implements MutableSegmentDefinition {
    private String segmentType = "";
    private String name = "";
    /**
     * Indices count both kinds of field: after addField then addCompositeField, getFieldCount is 2
     * and the composite field sits at index 1.
     */
    private final Vector<Component> fields = new Vector<Component>();
    private MessageGroup parentGroup;

    public void reset() {
        // Type and name survive a reset; only the fields and the parent group are cleared.
        fields.clear();
        parentGroup = null;
    }

    public void setSegmentType(String segmentType) {
        this.segmentType = segmentType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addField(String name, int type, int minSize, int maxSize, boolean optional, String comment) {
        fields.add(new Component(name, type, minSize, maxSize, optional, comment));
    }

    public void addCompositeField(String dataType, boolean optional, String comment) {
        fields.add(new FieldDefinition(dataType, optional, comment));
    }

    public Component getField(int index) {
        return fields.get(index);
    }

    public FieldDefinition getCompositeField(int index) {
        // The field at this index must have been added by addCompositeField, or the cast fails.
        return (FieldDefinition) fields.get(index);
    }

    public int getFieldCount() {
        return fields.size();
    }

    public void setParentGroup(MessageGroup parentGroup) {
        this.parentGroup = parentGroup;
    }
}
