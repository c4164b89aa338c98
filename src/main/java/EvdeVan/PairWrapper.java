/*
 * An ObjectPair whose kind is set to 1 on construction.
 */
package EvdeVan;

public class PairWrapper extends ObjectPair
{
  public PairWrapper(Object first, Object second)
  {
    super(first, second);
    setKind(1);
  }
}
