package EvdeVan;

public class ValueFormatter extends FormatterBase {
    public ValueFormatter() {
    }

    @Override
    public String format(String propName, String[] args) throws ConnectorException2 {
        return StringUtil.isNullOrEmpty(propName) ? "" : StringUtil.escape(propName);
    }
}
