/*
 * Detects Avro driver URLs and builds connection options from the parent's defaults with enabled
 * forced true.
 */
package EvdeVan;

public class AvroConnectionConfig extends ConnectionConfig {
    public AvroConnectionConfig(ConnectionInfo connInfo) {
        super(connInfo);
    }

    public static boolean isAvroDriverUrl(String jdbcUrl) {
        if (!StringUtil.isNullOrEmpty(jdbcUrl)) {
            // Returns true only when the URL matches one of these two names, ignoring case.
            return StringUtil.equalsIgnoreCase(jdbcUrl, "avro") ||
                    StringUtil.equalsIgnoreCase(jdbcUrl, "cdata.jdbc.avro.AvroDriver");
        }
        return false;
    }

    @Override
    public ConfigOptions createConfig() {
        ConfigOptions config = super.createConfig();
        config.enabled = true;
        return config;
    }
}
