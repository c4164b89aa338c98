/*
 * Parses the string as a decimal, passing zero as the fallback value, and formats its absolute
 * value back into a string.
 */
package EvdeVan;

import java.math.BigDecimal;

public class AbsoluteNumberFunction extends NumericFunctionBase implements AggregateFunction
{
	public AbsoluteNumberFunction()
	{
		
	}
	
	@Override
	public String format(String value, String[] args) throws ConnectorException2
	{
		return NumberConverter.format(NumberConverter.toDecimal(value, BigDecimal.ZERO).abs());
	}
}
