/*
 * Wraps a three-state boolean: null reports type NULL and makes getBoolean return the caller's
 * default, otherwise the type is BOOLEAN.
 */
package EvdeVan;

public final class EvalResult {
    private final Boolean value;

    public EvalResult(Boolean value) {
        this.value = value;
    }

    public ValueType getType() {
        return this.value == null ? ValueType.NULL : ValueType.BOOLEAN;
    }

    public boolean getBoolean(boolean defaultValue) {
        return this.value == null ? defaultValue : this.value;
    }
}
