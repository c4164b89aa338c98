package EvdeVan;

/**
Calculates the COT (1 / tan) of a number.
<ul><li>@param x     : The value to use in the calculation.</li></ul>
<ul><li>@return Value.</li></ul>
 */
public class CotFunction extends ArrayFunction implements AggregateFunction {
    @Override
    public String evaluate(String[] fields) throws ConnectorException2 {
        if (fields.length < 1) {
            throw ExceptionFactory.create("COT", "You must set one parameter.", new Object[0]);
        }
        double vals[] = new double[1];
        if (!NumberParser.tryParse(fields[0], vals)) {
            NumberParser.invalidArgument("COT", fields[0] );
        }
        return ""+(Math.cos(vals[0]) / Math.sin(vals[0]));
    }
}
