package EvdeVan;

public enum ValueType {
    /**
     * NULL is declared first, so its ordinal is 0 and BOOLEAN's is 1.
     */
    NULL, BOOLEAN
}
