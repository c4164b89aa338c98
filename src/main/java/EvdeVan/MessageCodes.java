/*
 * Context-qualified codes: FEATURE_DISABLED for "x" gives "x:FEATURE_DISABLED".
 */
package EvdeVan;

public enum MessageCodes {
    FEATURE_DISABLED;

    public String forContext(String contextId) {
        return contextId + ":" + name();
    }
}
