package EvdeVan;

public class ExcelOnlineConnection2 extends DriverConnection
{
	public static String defaultEncoding = "UTF-8";

	public ExcelOnlineConnection2() throws ConnectorException2
	{
		super();
	}

	/**
	 * Every call returns a new HandleConnection around the given handle.
	 */
	public static WrappedConnection wrap(ConnectionHandle source)
	{
		return new HandleConnection(source);
	}

	public ExcelOnlineConnection2(String userDefinedDriver, String driverClass, ConnectionSettings settings, int info) throws ConnectorException2
	{
		super(userDefinedDriver, driverClass, settings, info);
	}
	
	public static String normalizeName(String name)
	{
		return null;
	}
}
