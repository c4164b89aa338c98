package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConnectionContext {
    private final String name;
    private final Hashtable<String, String> properties = new Hashtable<String, String>();
    private boolean closed;

    public ConnectionContext(String name, String connectionString) throws ConnectorException2 {
        this.name = name;
        Hashtable<String, String> parsed = ConfigParser.parse(connectionString);
        for (Enumeration<String> e = parsed.keys(); e.hasMoreElements();) {
            String key = e.nextElement();
            properties.put(key.toLowerCase(), parsed.get(key));
        }
    }

    public String getProperty(String name) {
        return name == null ? null : properties.get(name.toLowerCase());
    }

    public QueryResult execute(String sql, Object[] parameters) throws ConnectorException2 {
        throw new ConnectorException2("NOT_SUPPORTED", "Not supported yet.");
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }
}
