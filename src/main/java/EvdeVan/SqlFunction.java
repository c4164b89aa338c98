/*
 * Base of the SQL functions: each has a name, a return type and an argument range, and a subclass
 * implements evaluate and can call checkArgs to enforce the range.
 */
package EvdeVan;

public abstract class SqlFunction {
    protected final NumberConverter converter = new NumberConverter();
    private final String name;
    private final int returnSqlType;
    private final int minArgs;
    private final int maxArgs;

    // a maxArgs below zero takes any number of arguments; a returnSqlType of 0 is the type of the first argument
    public SqlFunction(String name, int returnSqlType, int minArgs, int maxArgs) {
        this.name = name;
        this.returnSqlType = returnSqlType;
        this.minArgs = minArgs;
        this.maxArgs = maxArgs;
    }

    public String getName() {
        return this.name;
    }

    public int getReturnSqlType() {
        return this.returnSqlType;
    }

    public abstract Object evaluate(EvalContext ec, Object[] args) throws Exception;

    protected void checkArgs(Object[] args) throws ConnectorException2 {
        // With minArgs 1 and maxArgs 2, zero or three arguments throw; with maxArgs -1 only the
        // lower bound applies.
        if (args.length < this.minArgs || (this.maxArgs >= 0 && args.length > this.maxArgs))
            throw ErrorFactory.create("The function [{0}] does not take {1} arguments.", this.name, args.length);
    }

    /**
     * Only a Java null counts; an empty string does not.
     */
    protected boolean isNull(Object value) {
        return value == null;
    }
}
