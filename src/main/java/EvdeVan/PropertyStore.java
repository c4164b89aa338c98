package EvdeVan;

import java.util.Hashtable;

// Values an operation keeps beyond one call: per connection, or per query.
public class PropertyStore implements CursorStore {
    private final Hashtable<String, Object> values = new Hashtable<String, Object>();

    public Object getProperty(String name) {
        return values.get(name.toLowerCase());
    }

    public void setProperty(String name, Object value) {
        if (value == null)
            values.remove(name.toLowerCase());
        else
            values.put(name.toLowerCase(), value);
    }

    public Object get(String name) {
        return getProperty(name);
    }

    public void put(String name, Object value) {
        setProperty(name, value);
    }

    public void remove(String name) {
        setProperty(name, null);
    }
}
