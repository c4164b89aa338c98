/*
 * Holds a single enabled flag, false by default.
 */
package EvdeVan;

public class ConfigOptions {
    public boolean enabled;
}
