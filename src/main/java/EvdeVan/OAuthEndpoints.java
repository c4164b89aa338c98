/*
 * Azure authorize and token URL templates, with {0} left for the tenant.
 */
package EvdeVan;

public class OAuthEndpoints {
    public static final String[] ENDPOINTS = { AzureEndpoints.authorizeUrl("GLOBAL", "{0}", 2), AzureEndpoints.tokenUrl("GLOBAL", "{0}", 2) };
}
