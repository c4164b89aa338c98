/*
 * A parsed procedure call. The procedure name is kept in the base class's tableName and the
 * arguments in execArgs, and accept hands the statement to a visitor.
 */
package EvdeVan;

public final class CallStatement extends BaseStatement {
    private ExecArgs execArgs;

    public CallStatement(ConnectionInfo connectionInfo) {
        super(connectionInfo);
    }

    public void setName(String name) {
        this.tableName = name;
    }

    public ExecArgs getExecArgs() {
        return this.execArgs;
    }

    public void setExecArgs(ExecArgs execArgs) {
        this.execArgs = execArgs;
    }

    @Override
    public void accept(SqlVisitor visitor) throws Exception {
        visitor.visit(this);
    }

    @Override
    public Object clone() {
        CallStatement copy = new CallStatement(this.connectionInfo);
        copy.copyFrom(this);
        // The base fields are copied, while execArgs is shared with the original.
        copy.execArgs = this.execArgs;
        return copy;
    }
}
