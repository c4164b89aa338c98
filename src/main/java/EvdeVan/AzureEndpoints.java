/*
 * Chooses a login or Graph host by cloud environment name, ignoring case, with the global hosts
 * for any other name, and builds the authorize and token URLs from the login host.
 */
package EvdeVan;

// The Microsoft Graph and Azure AD login hosts; the system properties excelonline.graph.url and excelonline.login.url point them elsewhere.
public class AzureEndpoints {
    public static String graphUrl(String environment) {
        String host = "USGOVHIGH".equalsIgnoreCase(environment) ? "https://graph.microsoft.us/"
                : "CHINA".equalsIgnoreCase(environment) ? "https://microsoftgraph.chinacloudapi.cn/" : "https://graph.microsoft.com/";
        // A set system property replaces the host for every environment, and withSlash adds a
        // trailing slash when one is missing.
        return withSlash(System.getProperty("excelonline.graph.url", host));
    }

    public static String loginUrl(String environment) {
        String host = "USGOVHIGH".equalsIgnoreCase(environment) ? "https://login.microsoftonline.us/"
                : "CHINA".equalsIgnoreCase(environment) ? "https://login.chinacloudapi.cn/" : "https://login.microsoftonline.com/";
        return withSlash(System.getProperty("excelonline.login.url", host));
    }

    public static String authorizeUrl(String environment, String tenant, int version) {
        // Version 2 adds v2.0 to the path; e.g. tenant common with version 1 gives
        // common/oauth2/authorize after the host.
        return loginUrl(environment) + tenant + "/oauth2/" + (version == 2 ? "v2.0/" : "") + "authorize";
    }

    public static String tokenUrl(String environment, String tenant, int version) {
        return loginUrl(environment) + tenant + "/oauth2/" + (version == 2 ? "v2.0/" : "") + "token";
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
