/*
 * Prepares the property set for a spreadsheet connection: configure copies settings from the
 * connection context into info, applies OAuth defaults, and rejects an AzureAD setup that has no
 * token when automatic OAuth is off. It then fills in the endpoint URLs for the chosen Azure
 * environment. Last it resolves the Drive: an id from ExcelTableQuery.getDriveId wins, otherwise a
 * Drive given as an https URL is turned into an id by resolveDrive's query. The static baseUrl is
 * overwritten by each configure call that gets that far, so all connections see the value written
 * last.
 */
package EvdeVan;

import java.util.HashMap;

public class ConnectionSetup
{
  /**
   * Operation names exempt from the missing-token check in configure.
   */
  public static final String[] OAUTH_OPERATIONS = {
    "GetOAuthAuthorizationURL", "GetOAuthAccessToken", "RefreshOAuthAccessToken", "GetAdminOAuthAuthorizationUrl" };

  /**
   * Graph v1.0 root for the Azure environment; being static, it holds whatever the most recent
   * configure call wrote.
   */
  public static String baseUrl;

  public static void configure(ConnectionProperties2 context, Properties2 info)
    throws ConnectorException2
  {
    ConnectionContext connProps = (ConnectionContext)context.getObject("connection");

    PropertyUtil.copyConnectionSettings(info, connProps);

    if (StringUtil.toBoolean(info.getValue("IsCDataApp"), false))
    {
      info.setValue("UseCDataCallback", "true");
    }

    OAuthDefaults.apply(connProps, info, "OqTcitysdpMbXadshLVeVkCygzotnsaeHkFnpSU8IIjvCa5AaxqVKSWnPBzE2T+w", "ALUr+7oWreMOn/2PjEp8Zmvvr+qCRk70rY4hIR6ZeaM=", "http://localhost:33333");

    // The error needs all four conditions: no token, InitiateOAuth of OFF or 0 (case-insensitive),
    // auth scheme AzureAD, and an operation not listed in OAUTH_OPERATIONS.
    if (StringUtil.isNullOrEmpty(info.getValue("token")))
    {
      if (StringUtil.contains(new String[] { "OFF", "0" }, connProps.getProperty("InitiateOAuth"), true))
      {
        if (StringUtil.equalsIgnoreCase(info.getValue("authscheme"), "AzureAD"))
        {
          if (!StringUtil.contains(OAUTH_OPERATIONS, info.getValue("operationName"))) {
            throw ErrorFactory.create("Missing OAuth access token. OAuthAccessToken connection property is required when InitiateOAuth is set to OFF.");
          }
        }
      }
    }

    // Each copy writes only when the context value is non-empty, so otherwise any value already in
    // info is kept.
    copyProperty("PageSize", info, connProps);
    copyProperty("UseSimpleNames", info, connProps);
    copyProperty("Header", info, connProps);

    copyProperty("TypeDetectionScheme", info, connProps);
    copyProperty("ValueRenderOption", info, connProps);
    copyProperty("ValueInputOption", info, connProps);

    copyProperty("DefineTables", info, connProps);
    copyProperty("AllowFormula", info, connProps);

    copyProperty("user", info, connProps);

    copyProperty("Workbook", info, connProps);
    copyProperty("IgnoreWorksheetsErrors", info, connProps);

    copyProperty("SharepointAccessToken", info, connProps);
    copyProperty("state", info, connProps);

    // RowScanDepth falls back to 50 when unset, so info always receives a value for it.
    copyPropertyWithDefault("RowScanDepth", info, connProps, "50");
    // A missing AzureEnvironment becomes GLOBAL, and upper-casing makes 'global' and 'GLOBAL' give
    // the same key to the endpoint helpers.
    String azureEnv = StringUtil.defaultIfEmpty(connProps.getProperty("AzureEnvironment"), "GLOBAL").toUpperCase();

    info.setValue("authorize_url", AzureEndpoints.authorizeUrl(azureEnv, "common", 2));
    info.setValue("access_token_url", AzureEndpoints.tokenUrl(azureEnv, "common", 2));
    info.setValue("version", "2.0");
    if (!StringUtil.isNullOrEmpty(connProps.getProperty("authscheme")))
    {
      info.setValue("authscheme", connProps.getProperty("authscheme"));
      // resource is built from the GLOBAL Graph URL whatever azureEnv is, while baseUrl below
      // follows azureEnv.
      info.setValue("resource", AzureEndpoints.graphUrl("GLOBAL"));
    }
    ConnectionSetup.baseUrl = (AzureEndpoints.graphUrl(azureEnv) + "v1.0/");
    info.setValue("baseurl", ConnectionSetup.baseUrl);

    String sharePointUrl = connProps.getProperty("SharepointURL");
    if (!StringUtil.isNullOrEmpty(sharePointUrl))
    {
      // Ensures the URL ends in a slash before later paths are appended to it, e.g. '.../sites/a'
      // becomes '.../sites/a/'.
      if (!StringUtil.endsWith(sharePointUrl, "/", true)) {
        sharePointUrl = sharePointUrl + "/";
      }
      info.setValue("SharepointURL", sharePointUrl);
    }

    // An id from getDriveId takes precedence and returns early, which skips resolveDrive and the
    // property store update.
    String drive = ExcelTableQuery.getDriveId(connProps);
    if (!StringUtil.isNullOrEmpty(drive))
    {
      info.setValue("Drive", drive);
      return;
    }

    drive = connProps.getProperty("Drive");
    drive = resolveDrive(connProps, drive);
    if (!StringUtil.isNullOrEmpty(drive))
    {
      info.setValue("Drive", drive);

      // Writing the resolved id back means later reads of Drive from the store get the id rather
      // than the URL.
      PropertyUtil.put(connProps.getPropertyStore(), "Drive", drive);
    }
  }

  // A Drive given as an https web URL is looked up to find its id.
  private static String resolveDrive(ConnectionContext connProps, String drive) throws ConnectorException2
  {
    if (StringUtil.isNullOrEmpty(drive)) {
      return null;
    }
    if (!StringUtil.startsWith(drive, "https://"))
    {
      return drive;
    }

    HashMap params = new HashMap();
    params.put(StringUtil.normalize("Drive"), ";");

    // Trailing slashes are stripped so the value can equal a stored WebUrl; a value ending in '//'
    // loses both.
    while (drive.endsWith("/"))
    {
      drive = drive.substring(0, drive.length() - 1);
    }

    boolean includeSharepointSites = StringUtil.toBoolean(connProps.getProperty("IncludeSharepointSites"), false);
    String sharePointUrl = "";
    if (includeSharepointSites)
    {
      // With IncludeSharepointSites on, everything before the last slash is used as the site path,
      // which adds a SiteId filter to the query.
      int nextSlash = drive.lastIndexOf("/");
      if (nextSlash >= 0)
      {
        sharePointUrl = drive.substring(0, nextSlash);
      }

    }

    // Single quotes are doubled so the value stays inside the SQL string literal, e.g. a'b becomes
    // a''b.
    String escapedDrive = drive.replace("'", "''");
    String query = "SELECT [Id] FROM [ExcelOnline].[Drives] WHERE [WebUrl] = '" + escapedDrive + "'";

    if (!StringUtil.isNullOrEmpty(sharePointUrl))
    {
      sharePointUrl = sharePointUrl.replace("'", "''");
      query = query + " AND [SiteId] IN (SELECT [Id] FROM [ExcelOnline].[SharePointSites] WHERE [Path] = '" + sharePointUrl + "')";
    }

    Properties2[] requests = ExcelTableQuery.runConfigQuery(connProps, params, query);
    // No rows is an error; when several rows match, the first row's Id is returned.
    if ((requests == null) || (requests.length == 0))
    {
      throw ErrorFactory.create("No Drive found matching the WebURL ''{0}''. Verify that the Drive connection property value is correct.", new Object[] { drive });
    }

    return requests[0].getValue("Id");
  }

  private static void copyProperty(String name, Properties2 info, ConnectionContext connProps)
    throws ConnectorException2
  {
    copyPropertyWithDefault(name, info, connProps, null);
  }

  /**
   * An empty context value falls back to defaultVal; if both are empty, info is left untouched.
   */
  private static void copyPropertyWithDefault(String name, Properties2 info, ConnectionContext connProps, String defaultVal) throws ConnectorException2
  {
    String val = StringUtil.defaultIfEmpty(connProps.getProperty(name), defaultVal);
    if (!StringUtil.isNullOrEmpty(val))
      info.setValue(name, val);
  }
}
