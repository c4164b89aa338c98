/*
 * Copies OAuth values from the connection into a request item. The application values passed in
 * are used only when the request's callback flag reads as true.
 */
package EvdeVan;

// Fills the OAuth values of a request from the connection; the embedded application is used only when IsCDataApp is set.
public class OAuthDefaults {
    public static void apply(ConnectionContext connection, Properties2 request, String clientId, String clientSecret, String callbackUrl) throws ConnectorException2 {
        // A non-empty connection property always wins. When the flag is false the fallback is
        // null, so nothing is written for that name.
        boolean embedded = StringUtil.toBoolean(request.getValue("UseCDataCallback"), false);
        set(request, "client_id", StringUtil.defaultIfEmpty(connection.getProperty("OAuthClientId"), embedded ? clientId : null));
        set(request, "client_secret", StringUtil.defaultIfEmpty(connection.getProperty("OAuthClientSecret"), embedded ? clientSecret : null));
        set(request, "callback_url", StringUtil.defaultIfEmpty(connection.getProperty("CallbackURL"), embedded ? callbackUrl : null));
        set(request, "refresh_token", connection.getProperty("OAuthRefreshToken"));
        set(request, "token", connection.getProperty("OAuthAccessToken"));
    }

    /**
     * Null or empty values are skipped, so any value already in the request for that name stays.
     */
    private static void set(Properties2 request, String name, String value) throws ConnectorException2 {
        if (!StringUtil.isNullOrEmpty(value))
            request.setValue(name, value);
    }
}
