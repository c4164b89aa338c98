/*
 * Describes a field as a Component with an empty name and zero type and sizes, plus an ordered
 * list of sub-components read back by 0-based index.
 */
package EvdeVan;

import java.util.Vector;

class FieldDefinition extends Component {
    private final String dataType;
    private final Vector<Component> components = new Vector<Component>();

    public FieldDefinition(String dataType, boolean optional, String comment) {
        super("", 0, 0, 0, optional, comment);
        this.dataType = dataType;
    }

    public void addComponent(int type, int minSize, int maxSize, boolean optional, String comment) {
        // The trimmed comment doubles as the sub-component's name, and the untrimmed comment is
        // kept as its comment.
        components.add(new Component(comment.trim(), type, minSize, maxSize, optional, comment));
    }

    public Component getComponent(int index) {
        return components.get(index);
    }

    public int getComponentCount() {
        return components.size();
    }
}
