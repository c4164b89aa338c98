package EvdeVan;

import java.util.Properties;

public class ConnectionSettings {
    private final String connectionString;
    private final Properties info;

    public ConnectionSettings(String connectionString, Properties info) {
        // A null connection string or info becomes "" or an empty Properties, so both getters
        // never return null and isSchemaOnly never throws.
        this.connectionString = connectionString == null ? "" : connectionString;
        this.info = info == null ? new Properties() : info;
    }

    public String getConnectionString() {
        return connectionString;
    }

    public Properties getInfo() {
        return info;
    }

    // schema-only: statements are prepared for their metadata and not run
    public boolean isSchemaOnly() {
        return "true".equalsIgnoreCase(info.getProperty("SchemaOnly"));
    }

    public String[] getTableTypes() {
        return new String[] { "TABLE" };
    }

    public String[] getViewTypes() {
        return new String[] { "VIEW" };
    }
}
