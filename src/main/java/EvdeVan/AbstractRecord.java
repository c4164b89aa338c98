/*
 * Default record behaviour for SQL elements: invalid, not expandable, an empty entry, the caller's
 * default text returned as is, and a visitor that is ignored; subclasses must implement clone.
 */
package EvdeVan;

public abstract class AbstractRecord implements SqlElement {

    public boolean isValid() {
        return false;
    }

    protected void copyFrom(AbstractRecord source) {
    }

    public RecordEntry getEntry() {
        return RecordEntry.empty();
    }

    public boolean isExpandable() {
        return false;
    }

    public String asText(String defaultText) {
        return defaultText;
    }

    public void accept(SqlVisitor visitor) throws Exception {
    }

    @Override
    public abstract Object clone();
}
