/*
 * Renders a procedure call with named arguments as EXEC text with quoted literals.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;

public class ProcedureSql {
    // EXEC name @a = 'x', @b = 'y'
    public static String build(String procedure, Hashtable values) {
        // Closing brackets are doubled inside the bracketed name, so a]b gives [a]]b].
        StringBuilder sql = new StringBuilder("EXEC [").append(procedure.replace("]", "]]")).append("]");
        String separator = " ";
        // Arguments follow Hashtable key order, not insertion order. Null values become NULL, and
        // single quotes in values are doubled.
        for (Enumeration e = values.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            Object value = values.get(name);
            sql.append(separator).append("@").append(name).append(" = ");
            sql.append(value == null ? "NULL" : "'" + value.toString().replace("'", "''") + "'");
            separator = ", ";
        }
        return sql.toString();
    }
}
