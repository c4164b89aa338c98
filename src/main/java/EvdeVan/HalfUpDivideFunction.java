package EvdeVan;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
Divides two parameters, rounding half up to 10 decimal places.
<ul>
<li> @param x (String): Dividend.</li>
<li> @param y (String): Denominator (2 if not specified).</li>
</ul>
 */
public class HalfUpDivideFunction extends ValueFunction implements AggregateFunction {
  @Override
  public String format(String dividend, String[] values)
      throws ConnectorException2 {
    BigDecimal _x = NumberConverter.toDecimal(dividend, BigDecimal.ZERO);
    // With no second value, the divisor is 2. For example, "5" gives 2.5000000000 before
    // formatting.
    BigDecimal _y = BigDecimal.valueOf(2);
    if ((values != null) && (values.length > 0)) {
      _y = NumberConverter.toDecimal(values[0], _y);
    }

    // A zero divisor makes BigDecimal.divide throw ArithmeticException. Example: 1/3 gives
    // 0.3333333333.
    return NumberConverter.format(_x.divide(_y, 10, RoundingMode.HALF_UP));
  }


}
