/*
 * An immutable time of day built from hour, minute, second and millisecond, printed with
 * milliseconds only when they are non-zero.
 */
package EvdeVan;

import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

public class TimeValue
{
  private final LocalTime value;

  private TimeValue(LocalTime value)
  {
    this.value = value;
  }

  public static TimeValue of(int hour, int minute, int second, int millisecond)
  {
    return new TimeValue(LocalTime.of(hour, minute, second, millisecond * 1000000));
  }

  public String toString()
  {
    // For example 9:05:07 with 0 ms prints 09:05:07, and with 40 ms prints 09:05:07.040.
    return value.format(DateTimeFormatter.ofPattern(value.getNano() == 0 ? "HH:mm:ss" : "HH:mm:ss.SSS"));
  }
}
