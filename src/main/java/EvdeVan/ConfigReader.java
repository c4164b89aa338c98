package EvdeVan;

// The values of one schema (drive) row of sys_schemas.
public class ConfigReader {
    private final Properties2 values;

    public ConfigReader(Properties2 values) {
        this.values = values;
    }

    public String get(String name) throws ConnectorException2 {
        return values.getValue(name);
    }
}
