/*
 * Holds one list of parameter-reference column entries that getArgs returns directly, so changes
 * made through it change this object.
 */
package EvdeVan;

public final class ExecArgs {
    private final ColumnList<ColumnEntry<ParamRef>> args = new ColumnList<>();

    public ColumnList<ColumnEntry<ParamRef>> getArgs() {
        return this.args;
    }
}
