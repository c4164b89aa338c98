/*
 * Aggregate that returns the largest of its input values, formatted as a decimal string.
 */
package EvdeVan;

import java.math.BigDecimal;

public class MaxFunction extends MultiValueFunction implements AggregateFunction {

	// Public Methods

	@Override
	public String evaluate(String[] values, String[] args) throws ConnectorException2 {

		// Prepare the values
		BigDecimal largest = BigDecimal.ZERO;

		for (int i = 0; i < values.length; i++) {

			BigDecimal val = NumberConverter.toDecimal(values[i], BigDecimal.ZERO);

			// The first value seeds the result, so {-3, -7} yields -3 and not the initial zero.
			// With no values the loop never runs and zero is returned.
			if (i == 0) {
				largest = val;
			} else {
				largest = largest.max(val);
			}

		}
		
		// Return the largest value
		return NumberConverter.format(largest);

	}

}
