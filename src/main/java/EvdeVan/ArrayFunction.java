/*
 * Turns format's value and arguments into one field array for evaluate.
 */
package EvdeVan;

public abstract class ArrayFunction implements AggregateFunction {
    public abstract String evaluate(String[] fields) throws ConnectorException2;

    @Override
    public String format(String value, String[] args) throws ConnectorException2 {
        return evaluate(fields(value, args));
    }

    static String[] fields(String value, String[] args) {
        // A null value passes args through as they are; e.g. (null, [a,b]) gives [a,b], while (x,
        // [a,b]) gives [x,a,b].
        if (value == null) {
            return args;
        }
        String[] fields = new String[args.length + 1];
        fields[0] = value;
        System.arraycopy(args, 0, fields, 1, args.length);
        return fields;
    }
}
