/*
 * Callback for typed messages and for size-based progress updates.
 */
package EvdeVan;

public interface ProgressListener2
{
  public void reportMessage (int type, String message);
  public void reportProgress (long totalSize, int positionOrSizeIncrease);
}
