package EvdeVan;

public class PropertyUtil {

    // the connection's file protection, unprotected when it has none
    public static ProtectionSettings getProtectionSettings(ConnectionProperties2 connectionProperties) {
        Object settings = connectionProperties.findObject("protectionsettings");
        return settings instanceof ProtectionSettings ? (ProtectionSettings) settings : new ProtectionSettings();
    }
}
