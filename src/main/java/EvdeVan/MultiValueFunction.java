/*
 * Aggregate over several values: format splits the value into fields using the arguments and
 * passes them to evaluate.
 */
package EvdeVan;

public abstract class MultiValueFunction implements AggregateFunction {
    public abstract String evaluate(String[] values, String[] args) throws ConnectorException2;

    @Override
    public String format(String value, String[] args) throws ConnectorException2 {
        return evaluate(ArrayFunction.fields(value, args), args);
    }
}
