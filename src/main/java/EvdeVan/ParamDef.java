/*
 * Immutable record of one procedure parameter with defaults filled in when it is built. The kind
 * and the attribute table are never null, and the group key falls back to the procedure name.
 */
package EvdeVan;

import java.util.Hashtable;

// A parameter of a procedure; its kind is the JDBC procedure column type (1 in, 2 in/out, 3 result, 4 out, 5 return).
public class ParamDef {
    private final int ordinal;
    private final String name;
    private final String procedure;
    private final int type;
    private final boolean required;
    private final int kind;
    private final String groupKey;
    private final Hashtable<String, String> attributes;

    public ParamDef(int ordinal, String name, String catalog, String schema, String procedure, String columnName, int type, int length, int precision,
            int scale, boolean nullable, boolean hasDefault, boolean required, Integer kind, String groupKey, Hashtable<String, String> attributes) {
        this.ordinal = ordinal;
        this.name = name;
        this.procedure = procedure;
        this.type = type;
        this.required = required;
        // A null kind counts as 1, an input parameter.
        this.kind = kind == null ? 1 : kind;
        this.groupKey = groupKey;
        // A missing table becomes an empty one, so getAttribute never fails on it.
        this.attributes = attributes == null ? new Hashtable<String, String>() : attributes;
    }

    public String getName() {
        return name;
    }

    public int getKind() {
        return kind;
    }

    public int getType() {
        return type;
    }

    public String getGroupKey() {
        // Without an explicit key, parameters are grouped by their procedure name.
        return groupKey == null ? procedure : groupKey;
    }

    public boolean isRequired() {
        return required;
    }

    public String getAttribute(String name) {
        // The lookup name is lower-cased, so an attribute is found only if it is stored under a
        // lower-case key: getAttribute("Default") reads the key default.
        return attributes.get(name.toLowerCase());
    }
}
