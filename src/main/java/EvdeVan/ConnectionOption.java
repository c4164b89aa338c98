/*
 * Pairs a Setting with the value chosen for it; both are fixed at construction and only read
 * afterwards.
 */
package EvdeVan;

public class ConnectionOption {
    private final Setting setting;
    private final Object value;

    public ConnectionOption(Setting setting, Object value) {
        this.setting = setting;
        this.value = value;
    }

    public Setting getSetting() {
        return setting;
    }

    public Object getValue() {
        return value;
    }
}
