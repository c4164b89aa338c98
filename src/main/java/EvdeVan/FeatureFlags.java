/*
 * Tests flags against a compiled-in mask with only BUILT_IN_SCRIPTS_FIRST set, so isEnabled(1) is
 * true and isEnabled(2) is false.
 */
package EvdeVan;

public class FeatureFlags {
    public static final int BUILT_IN_SCRIPTS_FIRST = 1;
    private static final int ENABLED = BUILT_IN_SCRIPTS_FIRST;

    public static boolean isEnabled(int flag) {
        return (ENABLED & flag) != 0;
    }
}
