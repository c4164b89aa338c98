/*
 * Formats date column values with the column's pattern, falling back to yyyy-MM-dd; null passes
 * through, and any other value type raises an error.
 */
package EvdeVan;

import java.sql.Date;

class DateValueCaster implements ColumnValueFormatter {

  @Override
  public Object formatValue(Object value, ColumnDefinition column) throws Exception {
    String fmt = "yyyy-MM-dd";
    if (value == null)
      return null;
    if (!SettingsUtil.isNullOrEmpty(column.formatPattern))
      fmt = column.formatPattern;
    // A java.sql.Date is wrapped in a DateValue so both types share one formatting path.
    if (value instanceof Date)
      return (new DateValue((Date)value)).format(fmt, column.formatContext);
    if (value instanceof DateValue)
      return ((DateValue)value).format(fmt, column.formatContext);
    throw new ConnectorException2("DateValueCast", "The column type() is not the same as the object type(" + value.getClass().getName() + ")");
  }
}
