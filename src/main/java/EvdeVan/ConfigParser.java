/*
 * Reads a connection string left to right, one name and value pair at a time, into a Hashtable.
 */
package EvdeVan;

import java.util.Hashtable;

public class ConfigParser {
    // Splits "name=value;name2='a;b'" into its pairs; names keep their case.
    public static Hashtable<String, String> parse(String connectionString) throws ConnectorException2 {
        Hashtable<String, String> values = new Hashtable<String, String>();
        // A null string gives an empty table.
        if (connectionString == null)
            return values;
        int i = 0, n = connectionString.length();
        while (i < n) {
            // an empty pair, as in "a=1;;b=2", is skipped
            if (connectionString.charAt(i) == ';' || connectionString.charAt(i) == ' ') {
                i++;
                continue;
            }
            int eq = connectionString.indexOf('=', i);
            // Leftover text with no "=" fails with CONNECTION.
            if (eq < 0) {
                if (connectionString.substring(i).trim().length() > 0)
                    throw new ConnectorException2("CONNECTION", "Format of the connection string is invalid near '" + connectionString.substring(i).trim() + "'.");
                break;
            }
            String name = connectionString.substring(i, eq).trim();
            i = eq + 1;
            while (i < n && connectionString.charAt(i) == ' ')
                i++;
            StringBuilder value = new StringBuilder();
            // A value that opens with ' or " runs to the matching quote, and a doubled quote
            // stands for one, so 'it''s' gives it's. An unclosed quote takes the rest of the
            // string.
            if (i < n && (connectionString.charAt(i) == '\'' || connectionString.charAt(i) == '"')) {
                char quote = connectionString.charAt(i++);
                while (i < n) {
                    char c = connectionString.charAt(i++);
                    if (c == quote) {
                        if (i < n && connectionString.charAt(i) == quote) {
                            value.append(quote);
                            i++;
                            continue;
                        }
                        break;
                    }
                    value.append(c);
                }
                // Any text after the closing quote, up to the next ";", is dropped.
                int semi = connectionString.indexOf(';', i);
                i = semi < 0 ? n : semi + 1;
            } else {
                // An unquoted value runs to the next ";" or the end and is trimmed, so "a= 1 ;b=2"
                // gives a=1 and b=2.
                int semi = connectionString.indexOf(';', i);
                int end = semi < 0 ? n : semi;
                value.append(connectionString.substring(i, end).trim());
                i = end + 1;
            }
            // An empty name, as in "=x", is skipped. A repeated name keeps its last value.
            if (name.length() > 0)
                values.put(name, value.toString());
        }
        return values;
    }
}
