/*
 * Holds a LocalDateTime together with the pattern that toString uses: values built from year,
 * month and day print as yyyy-MM-dd, and all others as yyyy-MM-dd HH:mm:ss. The getters read
 * single fields of the held value.
 */
package EvdeVan;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;

public class DateTimeValue
{
  private final LocalDateTime value;
  private final String pattern;

  public DateTimeValue(Date date)
  {
    // Converted through the system default time zone, so the same Date can give different fields
    // on hosts in different zones; milliseconds are kept but not printed.
    this(LocalDateTime.ofInstant(date.toInstant(), ZoneId.systemDefault()), "yyyy-MM-dd HH:mm:ss");
  }

  public DateTimeValue(int year, int month, int day)
  {
    // The time is set to midnight; month counts from 1, and out-of-range fields make
    // LocalDateTime.of throw DateTimeException.
    this(LocalDateTime.of(year, month, day, 0, 0), "yyyy-MM-dd");
  }

  public DateTimeValue(int year, int month, int day, int hour, int minute, int second)
  {
    this(LocalDateTime.of(year, month, day, hour, minute, second), "yyyy-MM-dd HH:mm:ss");
  }

  private DateTimeValue(LocalDateTime value, String pattern)
  {
    this.value = value;
    this.pattern = pattern;
  }

  public int getYear()
  {
    return value.getYear();
  }

  public int getMonth()
  {
    return value.getMonthValue();
  }

  public int getDay()
  {
    return value.getDayOfMonth();
  }

  public int getHour()
  {
    return value.getHour();
  }

  public int getMinute()
  {
    return value.getMinute();
  }

  public int getSecond()
  {
    return value.getSecond();
  }

  public int getMillisecond()
  {
    // Nanoseconds are divided down and the sub-millisecond part is dropped; for example, 123456789
    // ns gives 123.
    return value.getNano() / 1000000;
  }

  public String toString()
  {
    return value.format(DateTimeFormatter.ofPattern(pattern));
  }
}
