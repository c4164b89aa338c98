/*
 * Supplies catalog, schema, table, database, server, URI and location names, and maps actual
 * catalog, schema and table names through the resolve methods.
 */
package EvdeVan;

public interface NamedValueProvider
{
	public String getCatalog();
	public String getSchema();	
	public String resolveCatalog(String actualCatalog);	
	public String getTable();
	public String getDatabase();
	public String getServer();
	public String resolveSchema(String actualSchema);	
	public String getUri();
	public String getLocation();
	public String resolveTable(String actualTable);
}
