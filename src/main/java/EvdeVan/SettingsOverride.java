/*
 * Answers a setting's value by its Setting key.
 */
package EvdeVan;

public interface SettingsOverride {
    Object getSetting(Setting setting);
}
