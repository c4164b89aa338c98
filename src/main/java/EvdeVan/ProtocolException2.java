/*
 * Checked exception that keeps an integer error code beside its message and optional cause;
 * toString puts the code in brackets first, so code 7 with message "x" gives "[7] MySQL protocol
 * error: x".
 */
package EvdeVan;

public class ProtocolException2 extends Exception
{
  private int code;

  public ProtocolException2(int errorCode, String msg)
  {
    this(errorCode, msg, null);
  }

  public ProtocolException2(int errorCode, String msg, Throwable cause) {
    super(msg, cause);
    this.code = errorCode;
  }

  public int getCode() {
    return this.code;
  }

  @Override
  public String toString()
  {
    return "[" + getCode() + "] MySQL protocol error: " + getMessage();
  }
}
