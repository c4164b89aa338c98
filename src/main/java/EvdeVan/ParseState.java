/*
 * Carries one tree node and a boolean fixed at construction, plus a replacement node and replaced
 * and removed flags set later by update. Until update runs, the replacement stays null and both
 * flags stay false.
 */
package EvdeVan;

public final class ParseState {
    private TreeNode node;
    private boolean flag;
    private TreeNode replacement;
    private boolean replaced;
    private boolean removed;

    public ParseState(TreeNode node, boolean result) {
        this.node = node;
        this.flag = result;
    }

    public void update(TreeNode replacement, boolean replaced, boolean removed) {
        this.replacement = replacement;
        this.replaced = replaced;
        this.removed = removed;
    }

    public boolean getFlag() {
        return this.flag;
    }

    public boolean getRemoved() {
        return this.removed;
    }

    public TreeNode getReplacement() {
        return this.replacement;
    }

    public TreeNode getNode() {
        return this.node;
    }

    public boolean getReplaced() {
        return this.replaced;
    }
}
