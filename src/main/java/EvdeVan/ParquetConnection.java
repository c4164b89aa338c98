/*
 * Connection for a Parquet driver that marks its connection info as streaming.
 */
package EvdeVan;

public class ParquetConnection extends ConnectionBase
{
	public ParquetConnection(ConnectionSettings settings)
	{
		super(settings);
	}
	
	public static boolean isParquetDriver(String name)
	{
		// True only for a non-empty name that contains "parquet" or the driver class name,
		// compared without regard to case.
		return (SettingsUtil.isNullOrEmpty(name) == false && 
				(SettingsUtil.containsIgnoreCase(name, "parquet") ||
				 SettingsUtil.containsIgnoreCase(name,  "cdata.jdbc.parquet.ParquetDriver")));
	}	
	
	@Override
	public ConnectionInfo getConnectionInfo()
	{
		// Takes the base class's info and sets streaming on it before returning it.
		ConnectionInfo info = super.getConnectionInfo();
		info.streaming = true;
		return info;
	}	
}
