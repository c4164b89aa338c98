package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.Date;
import org.junit.jupiter.api.Test;

class FormatterTest
{
  private static final String[] NONE = new String[0];

  @Test
  void abs() throws Exception
  {
    // The sign is dropped and so is the trailing zero: "-12.50" becomes "12.5".
    assertEquals("12.5", new AbsoluteNumberFunction().format("-12.50", NONE));
  }

  @Test
  void cot() throws Exception
  {
    // The result is compared as a double within 1e-12, so only the value is pinned, not the exact
    // digits of the string.
    assertEquals(1 / Math.tan(1), Double.parseDouble(new CotFunction().format("1", NONE)), 1e-12);
  }

  @Test
  void divideRoundsHalfUpToTenPlaces() throws Exception
  {
    AggregateFunction divide = new HalfUpDivideFunction();
    // 2/3 rounded half up at ten places gives 0.6666666667.
    assertEquals("0.6666666667", divide.format("2", new String[] { "3" }));
    // With no parameter the test expects 5 to give 2.5, so a missing divisor acts as 2.
    assertEquals("2.5", divide.format("5", NONE));
  }

  @Test
  void max() throws Exception
  {
    assertEquals("7.5", new MaxFunction().format("3", new String[] { "7.5", "-2" }));
  }

  @Test
  void span() throws Exception
  {
    assertEquals("<span style=color:red>hi</span>", new SpanFunction().format("hi", new String[] { "color:red" }));
  }

  @Test
  void escape() throws Exception
  {
    // The quote and the newline come back backslash-escaped, and null formats to an empty string.
    assertEquals("say \\\"hi\\\"\\n", new ValueFormatter().format("say \"hi\"\n", NONE));
    assertEquals("", new ValueFormatter().format(null, NONE));
  }

  @Test
  void dateWithColumnPattern() throws Exception
  {
    ColumnDefinition column = new ColumnDefinition();
    // With no pattern the column formats in ISO form. A String value is refused, not parsed.
    assertEquals("2024-03-05", new DateValueCaster().formatValue(Date.valueOf("2024-03-05"), column));
    column.formatPattern = "dd/MM/yyyy";
    assertEquals("05/03/2024", new DateValueCaster().formatValue(Date.valueOf("2024-03-05"), column));
    assertThrows(ConnectorException2.class, () -> new DateValueCaster().formatValue("2024-03-05", column));
  }

  @Test
  void errors()
  {
    ConnectorException2 missing = assertThrows(ConnectorException2.class, () -> new SpanFunction().format("hi", NONE));
    assertEquals("You must set one parameter.", missing.getMessage());
    assertThrows(ConnectorException2.class, () -> new CotFunction().format(null, NONE));
    ConnectorException2 notNumber = assertThrows(ConnectorException2.class, () -> new CotFunction().format("abc", NONE));
    // The error code names the function that failed.
    assertEquals("COT", notNumber.getCode());
  }
}
