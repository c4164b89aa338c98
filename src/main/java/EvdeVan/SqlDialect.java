package EvdeVan;

import java.sql.JDBCType;
import java.sql.Types;

// A database's dialect, known by its name: a subclass names the types that it reads as integers.
public class SqlDialect {
    protected final DialectInfo info;

    public SqlDialect(DialectInfo info) {
        this.info = info;
    }

    public String getDialectName() {
        return "SQL";
    }

    protected boolean isIntegerType(String typeName) {
        return false;
    }

    public int getSqlType(String typeName) {
        if (isIntegerType(typeName))
            return Types.BIGINT;
        try {
            return JDBCType.valueOf(typeName.toUpperCase()).getVendorTypeNumber();
        } catch (IllegalArgumentException e) {
            return Types.VARCHAR;
        }
    }
}
