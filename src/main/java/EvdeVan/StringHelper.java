/*
 * Returns the tail of a string from the start index onward.
 */
package EvdeVan;

public class StringHelper
{
  public static String substring(String value, int start)
  {
    return value.substring(start);
  }
}
