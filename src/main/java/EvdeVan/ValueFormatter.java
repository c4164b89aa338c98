/*
 * Escapes the value with StringUtil.escape; null or empty input gives an empty string.
 */
package EvdeVan;

public class ValueFormatter extends FormatterBase {
    public ValueFormatter() {
    }

    @Override
    public String format(String value, String[] args) throws ConnectorException2 {
        return StringUtil.isNullOrEmpty(value) ? "" : StringUtil.escape(value);
    }
}
