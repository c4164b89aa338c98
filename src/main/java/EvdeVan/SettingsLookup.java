package EvdeVan;

import java.util.Hashtable;

// The driver's own settings, the same for every connection.
public class SettingsLookup {
    private static final Hashtable<Setting, Object> SETTINGS = new Hashtable<Setting, Object>();

    static {
        SETTINGS.put(Setting.CreateSchemaProcedures, new String[] { "CreateSchema.rsb" });
    }

    public static Object get(Setting setting) {
        return SETTINGS.get(setting);
    }
}
