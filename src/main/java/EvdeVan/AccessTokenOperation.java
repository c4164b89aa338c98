/*
 * Requests an OAuth token from the Azure AD v2.0 token endpoint as a URL-encoded form POST, then
 * copies the access token, refresh token and expiry from the JSON reply into the context and
 * pushes it. The operation name, compared ignoring case, picks the grant: refresh_token for
 * RefreshOAuthAccessToken and authorization_code for any other name. Client values are read from
 * an item that ConnectionSetup.configure prepares.
 */
package EvdeVan;

// GetOAuthAccessToken exchanges the Verifier code, RefreshOAuthAccessToken the refresh token, at the Azure AD token endpoint.
public class AccessTokenOperation implements ResponseVisitor {
    @Override
    public void execute(ConnectionProperties2 context) throws ConnectorException2 {
        Properties2 oauth = context.createItem();
        // The operation name is set on the item before configure runs, and the item is then read
        // for client_id, client_secret, refresh_token and callback_url.
        oauth.setValue("operationName", context.getValue("operationName"));
        ConnectionSetup.configure(context, oauth);
        ConnectionContext connection = (ConnectionContext) context.getObject("connection");
        String environment = StringUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
        OAuthConfig config = PropertyUtil.newOAuthConfig(connection);
        // Without AzureTenant the common tenant is used, and version 2 puts v2.0 into the path;
        // e.g. GLOBAL with common gives the login host followed by common/oauth2/v2.0/token.
        config.setTokenUrl(AzureEndpoints.tokenUrl(environment, StringUtil.defaultIfEmpty(connection.getProperty("AzureTenant"), "common"), 2));
        config.setContentType("application/x-www-form-urlencoded");
        config.setUrlEncodeValues(true);
        HttpForm form = new HttpForm(config);
        form.addField("client_id", StringUtil.defaultIfEmpty(oauth.getValue("client_id"), ""));
        // The secret is sent only when set, so a client without one posts only client_id.
        if (!StringUtil.isNullOrEmpty(oauth.getValue("client_secret")))
            form.addField("client_secret", oauth.getValue("client_secret"));
        if (StringUtil.equalsIgnoreCase(context.getValue("operationName"), "RefreshOAuthAccessToken")) {
            form.addField("grant_type", "refresh_token");
            // The refresh token prefers the statement's OAuthRefreshToken input, then the item's
            // refresh_token, then an empty string.
            form.addField("refresh_token", StringUtil.defaultIfEmpty(context.getValue("OAuthRefreshToken"), StringUtil.defaultIfEmpty(oauth.getValue("refresh_token"), "")));
        } else {
            form.addField("grant_type", "authorization_code");
            // The code falls back from Verifier to the OAuthVerifier connection property, and the
            // redirect URI from CallbackUrl to the item's callback_url.
            form.addField("code", StringUtil.defaultIfEmpty(context.getValue("Verifier"), StringUtil.defaultIfEmpty(connection.getProperty("OAuthVerifier"), "")));
            form.addField("redirect_uri", StringUtil.defaultIfEmpty(context.getValue("CallbackUrl"), StringUtil.defaultIfEmpty(oauth.getValue("callback_url"), "")));
        }
        if (!StringUtil.isNullOrEmpty(context.getValue("Scope")))
            form.addField("scope", context.getValue("Scope"));
        JsonReader json = new JsonReader();
        json.setInput(new HttpRequester().send(form, "post"));
        // Each pair maps an output column to the XPath of its field in the reply.
        String[][] outputs = { { "OAuthAccessToken", "/json/access_token" }, { "OAuthRefreshToken", "/json/refresh_token" }, { "ExpiresIn", "/json/expires_in" } };
        for (String[] output : outputs) {
            json.setXPath(output[1]);
            context.setValue(output[0], json.readValue());
        }
        // push is called once, after all three outputs are set.
        context.push();
    }
}
