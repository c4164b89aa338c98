/*
 * Resolves the client id and callback through ConnectionSetup and fills defaults for environment,
 * tenant, scope and prompt. It then returns the URL as a single pushed row.
 */
package EvdeVan;

// Writes the authorization URL of the connection's Azure AD application: the user's sign-in URL, or the admin consent
// URL for GetAdminOAuthAuthorizationURL.
public abstract class OutputProcedure {
    protected void writeOutput(ConnectionProperties2 context, OutputColumn column) throws ConnectorException2 {
        // A scratch item that ConnectionSetup.configure fills; client_id and callback_url are read
        // from it below.
        Properties2 oauth = context.createItem();
        oauth.setValue("operationName", context.getValue("operationName"));
        ConnectionSetup.configure(context, oauth);
        ConnectionContext connection = (ConnectionContext) context.getObject("connection");
        String environment = StringUtil.defaultIfEmpty(connection.getProperty("AzureEnvironment"), "GLOBAL");
        String tenant = StringUtil.defaultIfEmpty(connection.getProperty("AzureTenant"), "common");
        // The default scope is offline_access plus Files.ReadWrite.All, built on the environment's
        // Graph URL.
        String scope = StringUtil.defaultIfEmpty(context.getValue("Scope"), "offline_access " + AzureEndpoints.graphUrl(environment) + "Files.ReadWrite.All");
        // A CallbackUrl passed in the call overrides the configured one.
        String callback = StringUtil.defaultIfEmpty(context.getValue("CallbackUrl"), oauth.getValue("callback_url"));
        StringBuilder url = new StringBuilder();
        // Both branches end in ? or &, so client_id can be appended directly. With the default
        // tenant this gives .../common/v2.0/adminconsent?client_id=...
        if (StringUtil.equalsIgnoreCase(context.getValue("operationName"), "GetAdminOAuthAuthorizationURL"))
            url.append(AzureEndpoints.loginUrl(environment)).append(tenant).append("/v2.0/adminconsent?");
        else
            url.append(AzureEndpoints.authorizeUrl(environment, tenant, 2)).append("?response_type=code&response_mode=query&prompt=")
                    .append(StringUtil.urlEncode(StringUtil.defaultIfEmpty(context.getValue("Prompt"), "select_account"))).append('&');
        // A missing client id or callback still produces the parameter, with an empty value.
        url.append("client_id=").append(StringUtil.urlEncode(StringUtil.defaultIfEmpty(oauth.getValue("client_id"), "")));
        url.append("&redirect_uri=").append(StringUtil.urlEncode(StringUtil.defaultIfEmpty(callback, "")));
        url.append("&scope=").append(StringUtil.urlEncode(scope));
        if (!StringUtil.isNullOrEmpty(context.getValue("State")))
            url.append("&state=").append(StringUtil.urlEncode(context.getValue("State")));
        // The URL is stored under the column's name, and push emits it as the output row.
        context.setValue(column.getName(), url.toString());
        context.push();
    }
}
