/*
 * Resolves a setting from this object's own table first and falls back to the connection's value
 * for any key not set here; setSetting adds or replaces an entry of that table.
 */
package EvdeVan;

import java.util.Hashtable;

// Settings of one statement laid over those of its connection.
public class SettingsOverrideImpl implements SettingsOverride {
    private final ConnectionApi connection;
    private final Hashtable<Setting, Object> settings = new Hashtable<Setting, Object>();

    public SettingsOverrideImpl(ConnectionApi connection, Setting setting, Object value) {
        this.connection = connection;
        // With a null setting the override starts empty, so every lookup goes to the connection
        // until setSetting is called.
        if (setting != null)
            settings.put(setting, value);
    }

    public void setSetting(Setting setting, Object value) {
        settings.put(setting, value);
    }

    @Override
    public Object getSetting(Setting setting) {
        return settings.containsKey(setting) ? settings.get(setting) : connection.getSetting(setting);
    }
}
