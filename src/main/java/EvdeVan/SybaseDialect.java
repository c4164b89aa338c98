/*
 * Names the dialect "Sybase", detects Sybase connection URLs by substring, and narrows which type
 * names count as integers.
 */
package EvdeVan;

public class SybaseDialect extends SqlDialect
{
  public SybaseDialect(DialectInfo info)
  {
    super(info);
  }

  @Override
  public String getDialectName()
  {
    return "Sybase";
  }

  public static boolean isSybaseUrl(String url)
  {
    // A null or empty URL returns false before any substring test runs.
    if (SettingsUtil.isNullOrEmpty(url))
      return false;

    return SettingsUtil.containsIgnoreCase(url, "sybase") || SettingsUtil.containsIgnoreCase(url, "cdata.jdbc.sybase.SybaseDriver");
  }

  @Override
  protected boolean isIntegerType(String typeName)
  {
    // Only these four names return true; any other name, such as plain INT, falls through to false
    // without consulting the parent class.
    if (SettingsUtil.equalsIgnoreCase(typeName, "UNSIGNED BIGINT"))
      return true;
    else if (SettingsUtil.equalsIgnoreCase(typeName, "UNSIGNED INT") || SettingsUtil.equalsIgnoreCase(typeName, "UNSIGNED INTEGER"))
      return true;
    else if (SettingsUtil.equalsIgnoreCase(typeName, "TINYINT"))
      return true;
    else
      return false;
  }
}
