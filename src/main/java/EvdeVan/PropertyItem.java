/*
 * Splits one setting at its first '=' and reads the value as text, boolean or integer.
 */
package EvdeVan;

// One "Name" (read) or "Name=Value" (write) configuration setting
public class PropertyItem
{
	private String name;
	private String value;

	public PropertyItem (String setting)
	{
		int eq = setting.indexOf ('=');
		name = (eq < 0 ? setting : setting.substring (0, eq)).trim();
		// Both parts are trimmed, so " a = b=c " gives the name a and the value b=c.
		value = eq < 0 ? null : setting.substring (eq + 1).trim();
	}

	public boolean nameIs (String test)
	{
		return name.equalsIgnoreCase (test);
	}

	public boolean isRead()
	{
		return value == null;
	}

	public boolean readBool()
	{
		// Only true, in any case, or 1 count as true; any other text is false.
		return value.equalsIgnoreCase ("true") || value.equals ("1");
	}

	public int readInt()
	{
		try
		{
			return Integer.parseInt (value);
		} catch (NumberFormatException e)
		{
			throw new ArchiveException (e);
		}
	}
}
