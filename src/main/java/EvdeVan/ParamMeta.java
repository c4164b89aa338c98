/*
 * Plain mutable metadata for a column or parameter, filled field by field.
 */
package EvdeVan;

public class ParamMeta {
    public String name;
    public int type;
    public int length;
    public int precision;
    public int scale;
    public boolean nullable;
    public boolean hasDefault;
}
