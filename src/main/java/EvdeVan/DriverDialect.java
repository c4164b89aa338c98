package EvdeVan;

// A driver's dialect: its name and the statements that it can take.
public class DriverDialect {
    protected final MetadataInspector inspector;

    public DriverDialect(MetadataInspector inspector) {
        this.inspector = inspector;
    }

    public DialectCapabilities getCapabilities() {
        return new DialectCapabilities();
    }

    public String getName() {
        return "";
    }
}
