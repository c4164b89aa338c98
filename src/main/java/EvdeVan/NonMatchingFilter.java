/*
 * Filter entry whose exclusion check returns false for every value, so it excludes nothing.
 */
package EvdeVan;

class NonMatchingFilter extends BaseEntry
{
	public boolean isExcluded(String value)
	{
		return false;
	}
}
