package EvdeVan;

import java.util.Hashtable;

// Values an operation keeps beyond one call: per connection, or per query.
public class PropertyStore implements CursorStore {
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public Object get(String name) {
        return values.get(name.toLowerCase());
    }

    public void put(String name, Object value) {
        if (value == null)
            values.remove(name.toLowerCase());
        else
            values.put(name.toLowerCase(), value);
    }

    public void remove(String name) {
        put(name, null);
    }
}
