package EvdeVan;

public class ConnectorSettings {
    private final String driverPath;

    // driverPath: the driver's jar files or folders, or null for the driver on the class path
    public ConnectorSettings(String driverPath) {
        this.driverPath = driverPath;
    }

    public String getDriverPath() {
        return driverPath;
    }
}
