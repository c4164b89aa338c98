/*
 * Compares names without regard to case; a null name never matches, not even a null expected
 * value.
 */
package EvdeVan;

class DataTypeMatcher {
    public static boolean matches(String name, String expected) {
        return name != null && name.equalsIgnoreCase(expected);
    }
}
