package EvdeVan;

import java.util.Hashtable;

// Objects kept for the life of a connection.
public class CacheManager extends Hashtable<String, Object> {
}
