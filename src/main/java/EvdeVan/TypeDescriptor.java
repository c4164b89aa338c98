package EvdeVan;

// A row of a dialect's type table.
public class TypeDescriptor {
    /**
     * Fields are public and unchecked; a row holds exactly what its filler stored.
     */
    public String typeName;
    public String localTypeName;
    public String jdbcTypeName;
    public String createParams;
    public String literalPrefix;
    public String literalSuffix;
    public int sqlType;
    public int baseSqlType;
    public int precision;
    public boolean nullable;
    public boolean searchable;
}
