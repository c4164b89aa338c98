/*
 * Maps a java.sql.Types code to a lowercase type name; CreateSchemaOperation writes that name as
 * each attr's xs:type.
 */
package EvdeVan;

import java.sql.Types;

// The type names of the column metadata, by java.sql.Types code.
public class DataTypes {
    public static String nameOf(int sqlType) {
        switch (sqlType) {
            case Types.INTEGER:
                return "int";
            case Types.BIGINT:
                return "long";
            case Types.DOUBLE:
                return "double";
            case Types.DECIMAL:
                return "decimal";
            case Types.BOOLEAN:
                return "boolean";
            case Types.DATE:
                return "date";
            case Types.TIME:
                return "time";
            case Types.TIMESTAMP:
                return "datetime";
            // Every code not listed falls back here, so Types.FLOAT, REAL, NUMERIC and VARCHAR all
            // give string; FLOAT, for example, does not give double.
            default:
                return "string";
        }
    }
}
