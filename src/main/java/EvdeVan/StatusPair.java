package EvdeVan;

/**
 * A StatusPair object is a key/value pair whose type is set to 1.
 */
public class StatusPair extends ValuePair {
    public StatusPair(Object key, Object value) {
        super(key, value);
        this.setType(1);
    }
}
