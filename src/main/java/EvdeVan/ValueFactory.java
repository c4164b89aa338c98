package EvdeVan;

public class ValueFactory {
    // Stands for an argument that was not given, so that the parameter's default applies.
    private static final Object NULL_VALUE = new Object() {
        @Override
        public String toString() {
            return "NULL";
        }
    };

    public static Object nullValue() {
        return NULL_VALUE;
    }
}
