/*
 * Provides a dialect for CSV sources: a static test accepts "csv" or the CSV driver class name in
 * any letter case, and the capabilities start from the base set.
 */
package EvdeVan;

public class CsvDriver extends DriverDialect {
  
  public CsvDriver(MetadataInspector inspector) {
    super(inspector);
  }

  public static boolean isCsvSource(String pSource) {
    return  (!SettingsUtil.isNullOrEmpty(pSource) &&
         (SettingsUtil.equalsIgnoreCase(pSource, "csv") ||
          SettingsUtil.equalsIgnoreCase(pSource, "cdata.jdbc.csv.CSVDriver")));
  }

  @Override
  public DialectCapabilities getCapabilities() {
    DialectCapabilities helper = super.getCapabilities();
    helper.enabled = true;
    // Replaces the inherited statement list, so these five statement types are the full set.
    helper.statementTypes = new String[] { "CREATE", "DROP", "ALTER", "INSERT",  "BULKINSERT"};
    return helper;
  }
  
  @Override
  public String getName() {
    return "CDataCSV";
  }
  
}
