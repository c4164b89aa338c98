package EvdeVan;

// The values a query keeps from one page of its script to the next.
public interface CursorStore {
    public Object get(String name);

    public void put(String name, Object value);

    public void remove(String name);
}
