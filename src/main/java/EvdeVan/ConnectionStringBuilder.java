/*
 * Produces a connection string from a fixed table of option defaults, overlaid with the options
 * parsed from the caller's string. Every option with a non-empty value is then joined as a
 * name=value pair, with pairs separated by semicolons. All option names are lowercased before
 * storage, so a user entry such as Timeout=30 replaces the timeout default instead of adding a
 * second entry, and the names in the output are lowercase too. The table is rebuilt on every call,
 * so nothing carries over between calls.
 */
package EvdeVan;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Holds no state; its single static method does all the work.
 */
public class ConnectionStringBuilder {

  /**
   * Exceptions from ConfigParser.parse reach the caller unchanged. Example: for the input
   * Timeout=30;Logfile=app.log the result contains timeout=30 and logfile=app.log along with every
   * non-empty default, such as pagesize=20000. The pairs come in Hashtable enumeration order,
   * which matches neither the order of the puts nor the order of the input.
   */
  public static String buildConnectionString(String userConnectionString) throws Exception {
    StringBuilder connectionString = new StringBuilder();
    // defaults
    Hashtable defaults = new Hashtable();
    // Keys are lowercased here and in the merge below, so a user option matches its default
    // however the user capitalises the name.
    defaults.put("AllowFormula".toLowerCase(),"true");
    defaults.put("AuthScheme".toLowerCase(),"AzureAD");
    defaults.put("AutoCache".toLowerCase(),"False");
    defaults.put("AzureEnvironment".toLowerCase(),"GLOBAL");
    // An empty default is never emitted, so options like this one appear in the output only when
    // the user's string gives them a non-empty value.
    defaults.put("AzureTenant".toLowerCase(),"");
    defaults.put("BatchSize".toLowerCase(),"0");
    defaults.put("BrowsableSchemas".toLowerCase(),"");
    defaults.put("CacheConnection".toLowerCase(),"");
    defaults.put("CacheDriver".toLowerCase(),"");
    defaults.put("CacheLocation".toLowerCase(),"%APPDATA%\\ExampleVendor\\ExcelOnline Data Provider");
    defaults.put("CacheMetadata".toLowerCase(),"False");
    defaults.put("CacheTolerance".toLowerCase(),"600");
    defaults.put("CallbackURL".toLowerCase(),"");
    defaults.put("ConnectionLifeTime".toLowerCase(),"0");
    defaults.put("ConnectOnOpen".toLowerCase(),"False");
    defaults.put("DefineTables".toLowerCase(),"");
    defaults.put("Drive".toLowerCase(),"");
    defaults.put("FirewallPassword".toLowerCase(),"");
    defaults.put("FirewallPort".toLowerCase(),"0");
    defaults.put("FirewallServer".toLowerCase(),"");
    defaults.put("FirewallType".toLowerCase(),"NONE");
    defaults.put("FirewallUser".toLowerCase(),"");
    defaults.put("FolderId".toLowerCase(),"");
    defaults.put("Header".toLowerCase(),"True");
    defaults.put("IncludeFileExtensions".toLowerCase(),"False");
    defaults.put("IncludeFilePath".toLowerCase(),"False");
    defaults.put("IncludePreRangeColumns".toLowerCase(),"True");
    defaults.put("IncludePrimaryKey".toLowerCase(),"true");
    defaults.put("IncludeSharePointSites".toLowerCase(),"false");
    defaults.put("InitiateOAuth".toLowerCase(),"OFF");
    defaults.put("Location".toLowerCase(),"%APPDATA%\\ExampleVendor\\ExcelOnline Data Provider\\Schema");
    defaults.put("Logfile".toLowerCase(),"");
    defaults.put("LogModules".toLowerCase(),"");
    defaults.put("MaxLogFileCount".toLowerCase(),"-1");
    defaults.put("MaxLogFileSize".toLowerCase(),"100MB");
    defaults.put("MaxRows".toLowerCase(),"-1");
    defaults.put("NullValueMode".toLowerCase(),"ReadAsNull");
    defaults.put("NullValues".toLowerCase(),"");
    defaults.put("OAuthAccessToken".toLowerCase(),"");
    defaults.put("OAuthClientId".toLowerCase(),"");
    defaults.put("OAuthClientSecret".toLowerCase(),"");
    defaults.put("OAuthExpiresIn".toLowerCase(),"");
    defaults.put("OAuthJWTCert".toLowerCase(),"");
    defaults.put("OAuthJWTCertPassword".toLowerCase(),"");
    defaults.put("OAuthJWTCertSubject".toLowerCase(),"*");
    defaults.put("OAuthJWTCertType".toLowerCase(),"USER");
    defaults.put("OAuthJWTIssuer".toLowerCase(),"");
    defaults.put("OAuthJWTSubject".toLowerCase(),"");
    defaults.put("OAuthRefreshToken".toLowerCase(),"");
    defaults.put("OAuthSettingsLocation".toLowerCase(),"%APPDATA%\\ExampleVendor\\ExcelOnline Data Provider\\OAuthSettings.txt");
    defaults.put("OAuthTokenTimestamp".toLowerCase(),"");
    defaults.put("OAuthVerifier".toLowerCase(),"");
    defaults.put("Offline".toLowerCase(),"False");
    defaults.put("Other".toLowerCase(),"");
    defaults.put("Pagesize".toLowerCase(),"20000");
    defaults.put("PoolIdleTimeout".toLowerCase(),"60");
    defaults.put("PoolMaxSize".toLowerCase(),"100");
    defaults.put("PoolMinSize".toLowerCase(),"1");
    defaults.put("PoolWaitTime".toLowerCase(),"60");
    defaults.put("PrimaryKeyIdentifier".toLowerCase(),"Id");
    defaults.put("ProxyAuthScheme".toLowerCase(),"BASIC");
    defaults.put("ProxyAutoDetect".toLowerCase(),"False");
    defaults.put("ProxyExceptions".toLowerCase(),"");
    defaults.put("ProxyPassword".toLowerCase(),"");
    defaults.put("ProxyPort".toLowerCase(),"80");
    defaults.put("ProxyServer".toLowerCase(),"");
    defaults.put("ProxySSLType".toLowerCase(),"AUTO");
    defaults.put("ProxyUser".toLowerCase(),"");
    defaults.put("PseudoColumns".toLowerCase(),"");
    defaults.put("Readonly".toLowerCase(),"false");
    defaults.put("RowScanDepth".toLowerCase(),"50");
    defaults.put("RTK".toLowerCase(),"");
    defaults.put("Scope".toLowerCase(),"https://graph.microsoft.com/Sites.Read.All https://graph.microsoft.com/Sites.ReadWrite.All https://graph.microsoft.com/Files.Read https://graph.microsoft.com/Files.Read.All https://graph.microsoft.com/Files.Read.Selected https://graph.microsoft.com/Files.ReadWrite https://graph.microsoft.com/Files.ReadWrite.All https://graph.microsoft.com/Files.ReadWrite.AppFolder https://graph.microsoft.com/Files.ReadWrite.Selected");
    defaults.put("SeparatorCharacter".toLowerCase(),"_");
    defaults.put("SharepointURL".toLowerCase(),"");
    defaults.put("ShowEmptyRows".toLowerCase(),"False");
    defaults.put("SkipFilesLargerThan".toLowerCase(),"-1");
    defaults.put("SSLServerCert".toLowerCase(),"");
    defaults.put("State".toLowerCase(),"");
    defaults.put("Tables".toLowerCase(),"");
    defaults.put("Timeout".toLowerCase(),"60");
    defaults.put("TypeDetectionScheme".toLowerCase(),"RowScan");
    defaults.put("UseConnectionPooling".toLowerCase(),"False");
    defaults.put("UsePagination".toLowerCase(),"False");
    defaults.put("UserDefinedViews".toLowerCase(),"");
    defaults.put("UseSandbox".toLowerCase(),"false");
    defaults.put("UseSearchAPI".toLowerCase(),"true");
    defaults.put("UseSessions".toLowerCase(),"True");
    defaults.put("UseSimpleNames".toLowerCase(),"False");
    defaults.put("ValueInputOption".toLowerCase(),"UserEntered");
    defaults.put("ValueRenderOption".toLowerCase(),"FormattedValue");
    defaults.put("Verbosity".toLowerCase(),"1");
    defaults.put("Views".toLowerCase(),"");
    defaults.put("Workbook".toLowerCase(),"");
    // parse and merge
    Hashtable parsed = ConfigParser.parse(userConnectionString);
    // Each parsed entry overwrites the default under its lowercased name. If the user string holds
    // two names that differ only in case, whichever the enumeration reaches last wins.
    Enumeration e = parsed.keys();
    while (e.hasMoreElements()) {
      String k = (String)e.nextElement();
      String v = (String)parsed.get(k);
      // A user value that is empty removes the option from the output, even when its default was
      // non-empty, because the output loop skips empty values.
      defaults.put(k.toLowerCase(),v);
    }
    // output
    e = defaults.keys();
    while (e.hasMoreElements()) {
      String k = (String)e.nextElement();
      String v = (String)defaults.get(k);
      if ((null != v) && (0 != v.length())) {
        // The separator goes before every pair except the first, so the string has no leading or
        // trailing semicolon and is empty when no option has a value.
        if (connectionString.length() > 0) {
          connectionString.append(";");
        }
        // Names and values are appended as they stand, without quoting or escaping.
        connectionString.append(k).append("=").append(v);
      }
    }
    return connectionString.toString();
  }

}
