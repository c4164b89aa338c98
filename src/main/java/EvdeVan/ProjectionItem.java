/*
 * Wraps a subquery with an all flag; clone copies the subquery itself as well, not just the
 * reference to it.
 */
package EvdeVan;

public final class ProjectionItem implements SqlElement {
    private final SelectStatement select;
    private final boolean all;

    public ProjectionItem(SelectStatement select, boolean all) {
        this.select = select;
        this.all = all;
    }

    public SelectStatement getSelect() {
        return this.select;
    }

    public boolean isAll() {
        return this.all;
    }

    @Override
    public Object clone() {
        return new ProjectionItem((SelectStatement) this.select.clone(), this.all);
    }
}
