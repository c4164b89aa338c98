/*
 * Mutable holder for a count, text and string array, starting at -1, "" and empty.
 */
package EvdeVan;

class ResultHolder
{
  public int count = -1;

  public String text = "";

  public String[] values = new String[0];
}
