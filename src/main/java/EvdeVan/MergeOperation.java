/*
 * Base of the actions a merge statement performs, each holding its action kind.
 */
package EvdeVan;

public abstract class MergeOperation {
    private final MergeAction action;

    protected MergeOperation(MergeAction action) {
        this.action = action;
    }

    public MergeAction getAction() {
        return this.action;
    }
}
