/*
 * Callback for reporting a code with a message, optionally with detail, and named values under a
 * section, either as strings or as raw bytes.
 */
package EvdeVan;

public abstract interface ValueReceiver
{
  public abstract void reportCodeMessage(int code, String message);

  public abstract void reportValues(String section, String name, String type, String value);

  public abstract void reportBinary(String section, String name, String type, byte[] data);

  void reportCodeDetail(int code, String message, String detail);
}
