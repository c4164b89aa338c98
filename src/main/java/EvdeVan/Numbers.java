/*
 * Boxes an int as an Integer for APIs that take Object.
 */
package EvdeVan;

public class Numbers
{
  public static Object toObject(int value)
  {
    return Integer.valueOf(value);
  }
}
