package EvdeVan;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;

/** Describes the rules for formatting date, time and datetime values. */
public class ExcelFormatter
{

  /** Patterns to use when parsing date-time formats. */
  private static final String[] DATE_PARSE_PATTERNS = {
          "EEE, d MMM yy HH:mm:ss Z",
          "EEE, d MMM yyyy HH:mm:ss Z",
          "d MMM yy HH:mm:ss Z",
          "d MMM yyyy HH:mm:ss Z",
          "MM/dd/yyyy HH:mm:ss",
          "EEEE, MMMM dd, yyyy h:mm:ss a",
          "yyyy'-'MM'-'dd'T'HH':'mm':'ss",
          "yyyy'-'MM'-'dd HH':'mm':'ss'Z'",
          "M/d/yyyy hh:mm:ss a",
          "M/d/yyyy hh:mm a",
          "EEEE, MMMM dd, yyyy h:mm:ss a",
          "EEEE, MMMM dd yyyy h:mm a",
          "yyMMddHHmmssZ",
          "yyyyMMddHHmmssZ",
          "yyyyMMddHHmmss'Z'",
          "yyMMddHHmmss'Z'",
          "yyMMddHHmmsszzzz",
          "yyyyMMddHHmmsszzzz",
          "dd-MMM-yyyy HH:mm:ss"
        };

  /** Names of months. */
  private static final String[] MONTH_NAMES = {
          "January",
          "February",
          "March",
          "April",
          "May",
          "June",
          "July",
          "August",
          "September",
          "October",
          "November",
          "December"
        };

  /** Abbreviated names of months. */
  private static final String[] MONTH_ABBREVS = {
          "Jan",
          "Feb",
          "Mar",
          "Apr",
          "May",
          "Jun",
          "Jul",
          "Aug",
          "Sep",
          "Oct",
          "Nov",
          "Dec"
        };

  /** Names of weekdays. */
  private static final String[] DAY_NAMES = {
          "Sunday",
          "Monday",
          "Tuesday",
          "Wednesday",
          "Thursday",
          "Friday",
          "Saturday"
        };

  /** AM/PM markers. */
  private static final String[] AMPM_MARKERS = {
          "AM/PM",
          "am/pm",
          "A/P",
          "a/p"
        };

  /** Exponent markers. */
  private static final String[] EXPONENT_MARKERS = {
          "E+",
          "E-",
          "e+",
          "e-",
          "E",
          "e"
        };

  /** The Locale for the dates and numbers. */
  private static Locale LOCALE = Locale.US;


  /**
  * Converts a string, number, boolean or date value to a date.
  *
  * Numbers are read as serial dates. Strings are parsed with a set of date
  * patterns; a string that matches none of them yields true with a null date.
  *
  * @param value The input value, can be null
  * @param dates A Date array whose first element receives the Date value
  * @param is1904System Indicates whether the 1904 system is used for dates
  * @param nullAsZero Indicates whether a null is converted to 0 and processed as a date
  * @return Whether the value could be converted
  **/
  public static boolean coerceToDate(Object value, Date[] dates, boolean is1904System, boolean nullAsZero)
  {
    if (value == null) {
        if (nullAsZero) {
            // Serial 0 becomes December 31, 1899 in the 1900 system and January 1, 1904 in the
            // 1904 system.
            value = (double)0;
        } else {
            return false;
        }
    }

    // Interpret numbers as dates using a conversion.
    if (value instanceof Double) {
        return serialToDateInto(((Double)value).doubleValue(), dates, is1904System);
    } else if (value instanceof Float) {
        return serialToDateInto(((Float)value).doubleValue(), dates, is1904System);
    } else if (value instanceof Short) {
        return serialToDateInto(((Short)value).doubleValue(), dates, is1904System);
    } else if (value instanceof Integer) {
        return serialToDateInto(((Integer)value).doubleValue(), dates, is1904System);
    } else if (value instanceof Byte) {
        return serialToDateInto(((Byte)value).doubleValue(), dates, is1904System);
    } else if (value instanceof Character) {
        // The char's numeric code is used as the serial.
        return serialToDateInto(((Character)value).charValue(), dates, is1904System);
    } else if (value instanceof Long) {
        return serialToDateInto(((Long)value).doubleValue(), dates, is1904System);
    } else if (value instanceof Boolean) {
      // true is serial 1 and false is serial 0.
      return serialToDateInto(((Boolean)value).booleanValue() ? 1 : 0, dates, is1904System);
    }

    if (value instanceof String) {
        // Handle the string. The date is null if no pattern matched.
        try {
            dates[0] = parseDateString((String)value);
            if (dates[0] == null) {
                return true;
            }
        } catch(Exception e) {
            return false;
        }
        return true;
    }

    // The caller's Date instance itself is stored.
    if (value instanceof Date) {
        dates[0] = (Date)value;
        return true;
    }
    
    return false;
  }

  /**
   * Parses with Double.parseDouble into number[0]. Null or unparsable text returns false and
   * leaves number[0] as it was. "NaN" and "Infinity" also parse.
   */
  public static boolean tryParseNumber(String value, double[] number) {
    try {
        number[0] = Double.parseDouble(value);
        return true;
    } catch(Exception e) {
        return false;
    }
  }


  /**
  * Parses a string to a date or time.
  *
  * Tries the known date patterns first and then a few default patterns.
  * Returns null if none of them matches.
  *
  * @param value The input value.
  **/
  private static Date parseDateString(String value)
  {
    Date result = null;

    try {
        // parseWithPatterns either returns a date or throws, so the default patterns below run
        // only when no entry of DATE_PARSE_PATTERNS matched.
        result = parseWithPatterns(value, DATE_PARSE_PATTERNS, true);
        return result;
    } catch(Exception e) {
    }
    String[] defaultDatePatterns = {
      "M/d/yyyy",
      "MM/dd/yyyy",
      "MM/dd/yyyy HH:mm:ss",
      "M/d/yyyy HH:mm:ss"
    };

    // Try out each pattern.
    for(int i = 0; i < defaultDatePatterns.length; i++) {
        // These use the default locale and time zone, not LOCALE, and the first pattern that
        // parses wins.
        DateFormat dateFormat = new SimpleDateFormat(defaultDatePatterns[i]);
        try {
            // The call will either yield a valid result or raise an exception.
            result = dateFormat.parse(value);
            if (result != null) {
                break;
            }
        } catch(Exception e) {
            continue;
        }
    }

    return result;
  }


  /**
  * Parses a string to a date or time.
  *
  * Given a list of patterns, this method tries to parse the string
  * contained in the value parameter and returns
  * a Date object that represents the parsed value.
  *
  * @param value The input string depicting a date or time as specified
  *  by any of the patterns.
  * @param patterns The list of patterns to attempt to parse with.
  * @param forParsing Not used.
  **/
  private static Date parseWithPatterns(String value, String[] patterns, boolean forParsing) throws ConnectorException
  {
    try {
        // Loop through all patterns.
        Vector matchingPatterns = new Vector();
        Vector matchingDates = new Vector();
        String ambiguousPattern = null;
        for(int i = 0; i < patterns.length; i++)
        {
            Date patternResult;

            if ((patternResult = tryParseDate(patterns[i], value)) != null) {
                matchingPatterns.add(patterns[i]);
                matchingDates.add(patternResult);
            }
        }

        Date result = pickMatchingPattern(matchingPatterns, matchingDates, value);
        if (result != null) {
            return result;
        }
    }
    catch(Exception e)
    {
    }

    // No pattern matched the string.
    throw ErrorFactory.create("Date string is in an unknown format.");
  }



  /**
   * Chooses one date from the parallel lists of matching patterns and their results, and returns
   * null only when nothing matched.
   */
  private static Date pickMatchingPattern(Vector matchingPatterns, Vector matchingDates, String value)
  {
    if (matchingPatterns.size() == 0) {
        return null;
    }
    
    // DateFormat.parse may stop before the end of the text, so several patterns can match one
    // string. Among patterns ending in a literal 'Z', the winner is the one whose length without
    // 'Z' equals the value's length without its final Z. A 15-character value ending in Z keeps 14
    // characters, so it picks yyyyMMddHHmmss'Z' over yyMMddHHmmss'Z'.
    for (int i = matchingPatterns.size() -1; i >= 0; i--) {
        String str = (String)matchingPatterns.get(i);
        String str2 = value;
        if (!str.endsWith("'Z'") || !str2.endsWith("Z")) {
            continue;
        }
        str = str.substring(0, str.length() - 3);
        str2 = str2.substring(0, str2.length() - 1);
        if (str.length() == str2.length()) {
            return (Date)matchingDates.get(i);
        }        
    }
    
    // Otherwise the earliest match wins, so the order of DATE_PARSE_PATTERNS sets precedence.
    return (Date)matchingDates.get(0);
  }


  /**
   * Returns the parsed date, or null when the pattern fails; parse errors never propagate.
   */
  private static Date tryParseDate( String pattern, String value)
  {
    try {
      // A new format is made per call because SimpleDateFormat instances are not synchronized, so
      // none is shared.
      SimpleDateFormat format = new SimpleDateFormat(pattern, LOCALE);
      // A quoted Z is only a literal and sets no zone, so these patterns read the value as GMT
      // instead of the default zone.
      if (pattern.endsWith("'Z'")) {
          format.setTimeZone(TimeZone.getTimeZone("GMT"));
      }
      return format.parse(value);
    } catch(Exception e) {
    }
    return null;
  }


  /**
   * Stores the converted date in dates[0] and returns whether one was produced.
   */
  private static boolean serialToDateInto(double serialDate, Date[] dates, boolean is1904System)
  {
    dates[0] = serialToDate(serialDate, is1904System);
    return (dates[0] != null);
  }

  /** Converts a serial date value to a Date value. **/
  private static Date serialToDate(double serialDate, boolean is1904System)
  {
    // This is checked before the 1904 shift, and a larger serial gives the farthest Date instead
    // of failing. A 1904 serial at or below this cap can still pass the limit in serialToTicks
    // once 1462 is added, and then yields null.
    if (serialDate > 2958465.99) {
        return new Date(Long.MAX_VALUE);
    }

    if (is1904System) {
        // 1462 days separate the 1904 base from the 1900 one, so 1904 serial 0 becomes 1462, which
        // is January 1, 1904.
        serialDate += 1462.0;
    }

    // Serials from 61 on already count the nonexistent February 29, 1900, so serials below 60 move
    // one day forward onto the December 30, 1899 base. Serial 1 becomes 2, which is January 1,
    // 1900, and serial 0 becomes December 31, 1899. Serial 61 is March 1, 1900, with no shift.
    if (serialDate < 60) {
        serialDate++;
    }

    long ticks = serialToTicks(serialDate);
    if (ticks == -1) {
        return null;
    }

    final long millis = ticksToMillis(ticks);

    final Calendar localCal = Calendar.getInstance();
    localCal.clear();
    localCal.setTimeInMillis(millis);
    // Shift by the local time zone offset.
    final long utcMillis = millis - (localCal.get(Calendar.DST_OFFSET) + localCal.get(Calendar.ZONE_OFFSET));
    // millis holds the serial's wall clock read as UTC. Subtracting the default zone's offsets
    // gives the instant whose local reading shows that wall clock. In a UTC+2 zone, serial 0.5
    // (12:00) becomes 10:00 UTC, which displays as 12:00 locally.
    return new Date(utcMillis);
  }

  /** Converts 100-nanosecond ticks since January 1, 0001 to milliseconds since 1970. */
  private static long ticksToMillis(long ticks) {
    // 621355968000000000 ticks span January 1, 0001 to 1970. Ticks from serialToTicks are whole
    // multiples of 10000, so the division is exact.
    return (ticks - 621355968000000000L) / 10000L;
  }
  
  private static long serialToTicks(double value)
  {
    // Serials outside these bounds, the days of January 1, 0100 and January 1, 10000, yield -1,
    // and serialToDate turns that into null. A NaN passes every comparison here and casts to 0
    // millis, so it lands on the base day.
    if (value >= 2958466.0 || value <= -657435.0) {
        return -1;
    }

    // This rounds to the nearest millisecond, away from zero at the half: 0.5 days gives 43200000.
    long millis = (long)((value * 86400000.0) + (value >= 0 ? 0.5 : -0.5));
    // For negative values the time of day counts forward from the day.
    if (millis < 0) {
        // Negative serials keep their fraction as a forward time of day. For -1.25, millis is
        // -108000000 and the remainder is -21600000, so the result is -64800000, which is 06:00 on
        // December 29, 1899.
        millis -= (millis % 86400000L) * 2;
    }

    // Shift the base from December 30, 1899 to January 1, 0001.
    millis = millis + 59926435200000L;

    // check bounds
    if (millis < 0 || millis >= 315537897600000L)
    {
        return -1;
    }

    // millis now counts from January 1, 0001, since 59926435200000 is 693593 days of 86400000 ms.
    // The upper bound 315537897600000 is 3652059 days, which is January 1, 10000. Each millisecond
    // is 10000 ticks of 100 ns.
    return millis * 10000L;
  }



  /**
  * Formats a datetime based on a number format.
  *
  * This method takes the text representation
  * of a number and converts it to a date using coerceToDate and then performs formatting
  * on the resulting date according to the numberFormat string. A few number formats
  * are detected and applied.
  *
  * @param text The input number value formatted as text.
  * @param numberFormat The number format string
  * @param is1904System A value indicating whether the workbook uses 1904 system or not.
  **/

  public static String formatByNumberFormat(String text, String numberFormat, boolean is1904System)
  {
    int        seconds = 0;
    int hours24 = 0;
    int        amPm = 0;
    int        day = 0;
    int dayOfWeek = 0;
    int month = 0;
    int        year = 0;
    int minutes = 0;
    int        hours12 = 0;
    Date[] dates = {new Date()};
    String amPmString = "";

    // Try to identify the text as a number.
    double[] number = {0.0};
    boolean parsing = true;
    boolean result = tryParseNumber(text, number);

	if (!result)
	{
		// The text is not a number. Return the original text.
		parsing = false;
	}
	
	// Convert the number to a date.
	if (parsing && !coerceToDate(number[0], dates, is1904System, false))
	{
		// The number cannot be converted to a date.
		parsing = false;
	}
	
	if (parsing) 
	{
      // parsing is still on, perform the formatting
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(dates[0]);
      day = calendar.get(Calendar.DAY_OF_MONTH);
      // Calendar months are zero-based.
      month = calendar.get(Calendar.MONTH) + 1;
      year = calendar.get(Calendar.YEAR);
      // Calendar.HOUR runs 0 to 11, so midnight and noon show as 12.
      hours12 = calendar.get(Calendar.HOUR) == 0 ? 12 : calendar.get(Calendar.HOUR);
      hours24 = calendar.get(Calendar.HOUR_OF_DAY);
      minutes = calendar.get(Calendar.MINUTE);
      seconds = calendar.get(Calendar.SECOND);
      // DAY_OF_WEEK counts Sunday as 1, matching index 0 of DAY_NAMES.
      dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

      amPm = calendar.get(Calendar.AM_PM);

      amPmString = amPm == 0 ? "AM" : "PM";

      // Only the exact format strings below are handled. Any other format, or text that is not a
      // date serial, returns text unchanged.
      if (numberFormat.equals("m/d/yyyy") || numberFormat.equals("m/d/yyyy;@"))
      {
        return month + "/" + day + "/" + year;
		}
      if (numberFormat.equals("m/d;@"))
      {
        return month + "/" + day;
		}
      if (numberFormat.equals("m/d/yy;@"))
      {
        String str = year + "";
        // Keeps the last two digits of the year. Years here have at least three digits, since
        // serials stop at year 100.
        str = str.substring(str.length() - 2, str.length());

        return month + "/" + day + "/" + str;
	   }
      if (numberFormat.equals("[$-F800]dddd\\,\\ mmmm\\ dd\\,\\ yyyy"))
      {
        String day1 = DAY_NAMES[dayOfWeek - 1];
        String month1 = MONTH_NAMES[month - 1];
        String day2 = day + "";
        if (day2.length() < 2)
          day2 = "0" + day2;
        return day1 + ", " + month1 + " " + day2 + ", " + year;
	  }
      if (numberFormat.equals("mm/dd/yy;@"))
      {
        String str = year + "";
        str = str.substring(str.length() - 2, str.length());
        String month1 = month + "";
        String day1 = day + "";
        if (month1.length() < 2)
          month1 = "0" + month1;
        if (day1.length() < 2)
          day1 = "0" + day1;
        return month1 + "/" + day1 + "/" + str;
   	  }

	  if (numberFormat.equals("[$-409]d\\-mmm;@") || numberFormat.equals("d-mmm") || numberFormat.equals("[$-40C]d\\-mmm;@"))
      {
        return day + "-" + MONTH_ABBREVS[month - 1];
		}
      if (numberFormat.equals("[$-409]d\\-mmm\\-yy;@") || numberFormat.equals("d-mmm-yy"))
      {
        String mn = MONTH_ABBREVS[month - 1];

        String str = year + "";
        str = str.substring(str.length() - 2, str.length());

        return day + "-" + mn + "-" + str;
      }
      if (numberFormat.equals("[$-409]dd\\-mmm\\-yy;@"))
      {
        String mn = MONTH_ABBREVS[month - 1];

        String str = year + "";
        str = str.substring(str.length() - 2, str.length());
        String str2 = day + "";
        if (str2.length() < 2)
          str2 = "0" + str2;
        return str2 + "-" + mn + "-" + str;
      }

      if (numberFormat.equals("[$-409]mmm\\-yy;@") || numberFormat.equals("mmm-yy"))
      {
        String str0 = MONTH_ABBREVS[month - 1];
        String str = year + "";
        str = str.substring(str.length() - 2, str.length());
        return str0 + "-" + str;
      }
      if (numberFormat.equals("[$-409]mmmm\\-yy;@"))
      {
        String str0 = MONTH_NAMES[month - 1];
        String str = year + "";
        str = str.substring(str.length() - 2, str.length());
        return str0 + "-" + str;
	  }
      if (numberFormat.equals("[$-409]mmmm\\ d\\,\\ yyyy;@"))
      {
        String str0 = MONTH_NAMES[month - 1];
        return str0 + " " + day + ", " + year;
	  }
      if (numberFormat.equals("[$-409]mmmmm;@"))
      {
        String str0 = MONTH_ABBREVS[month - 1];
        // Only the first letter is kept, so January, June and July all give J.
        return str0.substring(0, 1);
      }
      if (numberFormat.equals("[$-409]mmmmm\\-yy;@"))
      {
        String str0 = MONTH_ABBREVS[month - 1].substring(0, 1);
        String str = year + "";
        str = str.substring(str.length() - 2, str.length());
        return str0 + "-" + str;
	  }
      if (numberFormat.equals("[$-409]d\\-mmm\\-yyyy;@"))
      {
        // "d-MMM-yyyy"
        String str0 = MONTH_ABBREVS[month - 1];
        return day + "-" + str0 + "-" + year;
      }
      if (numberFormat.equals("[$-409]m/d/yy\\ h:mm\\ AM/PM;@"))
      {
        String str0 = year + "";
        str0 = str0.substring(str0.length() - 2, str0.length());

        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        return month + "/" + day + "/" + str0 + " " + hours12 + ":" + minutes1 + " " + amPmString;
      }
      if (numberFormat.equals("m/d/yy\\ h:mm;@"))
      {
        String str0 = year + "";
        str0 = str0.substring(str0.length() - 2, str0.length());

        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;
        return month + "/" + day + "/" + str0 + " " + hours24 + ":" + minutes1;
	  }

      if (numberFormat.equals("m/d/yyyy h:mm"))
      {
        String minutes1 = minutes + "";

        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        return month + "/" + day + "/" + year + " " + hours24 + ":" + minutes1;
      }
      if (numberFormat.equals("[$-409]h:mm\\ AM/PM;@") || numberFormat.equals("h:mm AM/PM"))
      {
        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        return hours12 + ":" + minutes1 + " " + amPmString;
      }

      if (numberFormat.equals("h:mm:ss;@") || numberFormat.equals("h:mm:ss"))
      {
        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        String seconds1 = seconds + "";
        if (seconds1.length() < 2)
          seconds1 = "0" + seconds1;

        return hours24 + ":" + minutes1 + ":" + seconds1;
	  }
      if (numberFormat.equals("h:mm") || numberFormat.equals("h:mm;@"))
      {
        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        return hours24 + ":" + minutes1;
	  }
      if (numberFormat.equals("[$-409]h:mm:ss\\ AM/PM;@") || numberFormat.equals("h:mm:ss AM/PM") || numberFormat.equals("[$-F400]h:mm:ss\\ AM/PM"))
      {
        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        String seconds1 = seconds + "";
        if (seconds1.length() < 2)
          seconds1 = "0" + seconds1;

        return hours12 + ":" + minutes1 + ":" + seconds1 + " " + amPmString;
      }
      if (numberFormat.equals("mm:ss.0;@"))
      {
        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        String seconds1 = seconds + "";
        if (seconds1.length() < 2)
          seconds1 = "0" + seconds1;

        return minutes1 + ":" + seconds1 + ".0";
	  }
      if (numberFormat.equals("[h]:mm:ss;@") || numberFormat.equals("[h]:mm:ss"))
      {
        String minutes1 = minutes + "";
        if (minutes1.length() < 2)
          minutes1 = "0" + minutes1;

        String seconds1 = seconds + "";
        if (seconds1.length() < 2)
          seconds1 = "0" + seconds1;

        // Elapsed hours include the whole days of the serial value.
        hours24 += (int)number[0] * 24;

        // hours24 gains 24 per whole day. (int) applies before the multiplication and truncates,
        // so 2.75 gives 18 + 2 × 24 = 66.
        return hours24 + ":" + minutes1 + ":" + seconds1;
	  }
    }

    // The number format string is not recognised.
    return text;
  }


  /** Tokenizes the format string using common knowledge about said strings and returns the deduced type
  * as a string.
  * @param numberFormat Number format string to tokenize and parse
  * @returns Either date, time, datetime, string or decimal indicating the deduced type
  */
  public static String inferCellType(String numberFormat)
  {
    // Try to infer it from the most typical, built-in values.
    String strResult = matchPresetFormat(numberFormat);
    if (!SettingsUtil.isNullOrEmpty(strResult))
    {
      return strResult;
    }

    // Tokenize the format string using common knowledge about said strings.
    boolean datePresent = false;
    boolean timePresent = false;
    boolean yearPresent = false;
    boolean monthPresent = false;
    boolean dateTimeDateParticlesPresent = false;
    boolean dateTimeTimePresent = false;
    boolean numberParticlesPresent = false;
    boolean amOrPmPresent = false;
    boolean sysdatePresent = false;
    boolean systimePresent = false;

    FormatToken token;
    FormatToken previousToken = FormatToken.END;

    try {
        FormatTokenizer tokenizer = new FormatTokenizer(numberFormat);
        // The loop stops at the first token of type THE_END. The tokenizer also returns END for an
        // empty quote, an empty bracket, or a trailing backslash, underscore or star, so any later
        // tokens go unread.
        while ((token = tokenizer.nextToken()).type != FormatToken.THE_END) {
            // Lower-casing lets D, Y, H, S and M count as their particles.
            String tokenText = token.text.toLowerCase();

            // Switch over the token types.
            switch (token.type) {
            // Type 3 tokens are unescaped characters, digit runs, and AM/PM or exponent markers,
            // and only their first character is tested. Escaped and quoted text (type 2) never
            // counts as a particle.
            case 3:
            {
                char tokenChar = tokenText.charAt(0);

                // This matches token.text exactly; the tokenizer produces a marker only in one of
                // the listed spellings.
                amOrPmPresent |= containsString(token.text, AMPM_MARKERS);
                yearPresent |= tokenChar == 'y';
                datePresent |= tokenChar == 'd';
                dateTimeTimePresent |= tokenChar == 'h';
                timePresent |= tokenChar == 's';

                // An m particle may be a month or a minute.
                if (tokenChar == 'm') {
                    dateTimeDateParticlesPresent = true;
                    // This is decided when the m is seen, from earlier particles plus the previous
                    // particle token. So "d-mmm" is a month and "h:mm" a minute.
                    if (isMonthParticle(previousToken, datePresent, yearPresent, dateTimeTimePresent, timePresent)) {
                        monthPresent = true;
                    }
                }

                numberParticlesPresent |= isNumericChar(token, tokenChar);

                // Only type 3 tokens update previousToken, so literals and brackets between
                // particles are skipped over.
                previousToken = token;
                break;
            }
            // Type 1 is bracket content with the brackets removed, such as "$-x-systime".
            case 1:
            {
                // Seek for the system date and/or time modifiers.
                if (tokenText.contains("sysdate")) {
                    sysdatePresent = true;
                }

                if (tokenText.contains("systime")) {
                    systimePresent = true;
                }
                break;
            }
            }
        }

        // An m particle among date particles only is a month.
        if (!monthPresent && dateTimeDateParticlesPresent && !dateTimeTimePresent && !timePresent && !amOrPmPresent) {
            if ((datePresent || yearPresent)) {
                monthPresent = true;
            }
        }

        // Go one way if systime is there.
        if (systimePresent && !datePresent) {
            return "time";
        }

        // If datetime signs are present, consider it.
        if ((datePresent && dateTimeTimePresent) || (datePresent && amOrPmPresent)) {
            return "datetime";
        }

        // Short circuit for a date if sysdate is there.
        if ((sysdatePresent && datePresent) || (monthPresent && yearPresent) || (monthPresent && datePresent)) {
            return "date";
        }

        // If "normal" time flags present
        if (dateTimeTimePresent || timePresent) {
            if (datePresent) {
                return "datetime";
            } else {
                return "time";
            }
        }
      
        // Any numeric particle, such as 0, #, %, a comma or a period, makes the result decimal. A
        // format of only literals is a string.
        if (!numberParticlesPresent) {
            return "string";
        } else {
            return "decimal";
        }
    } catch(Exception e) {
        // If something went wrong here, just treat the type as a string.
        return "string";
    }
  }


  /** Returns whether an m particle stands for a month: a day or year particle was
  * present (counting the previous token) and no hour or second particle.
  * @param previousToken Latest token
  * @param datePresent Whether a d particle was already present
  * @param yearPresent Whether a y particle was already present
  * @param dateTimeTimePresent Whether an h particle was already present
  * @param timePresent Whether an s particle was already present
  * @returns A boolean indicating whether the m particle is a month
  */
  private static boolean isMonthParticle(FormatToken previousToken, boolean datePresent, boolean yearPresent, boolean dateTimeTimePresent, boolean timePresent)
  {

    // Look at the previous token.
    boolean datePresent1 = datePresent;
    boolean yearPresent1 = yearPresent;
    boolean dateTimeTimePresent1 = dateTimeTimePresent;
    boolean timePresent1 = timePresent;

    if (previousToken.type == 3) {
        String previousTokenText = previousToken.text.toLowerCase();
        if (previousTokenText.length() > 0) {
            char temp = previousTokenText.charAt(0);
            if (temp == 'd') {
                datePresent1 = true;
            } else if (temp == 'y') {
                yearPresent1 = true;
            } else if (temp == 'h') {
                dateTimeTimePresent1 = true;
            } else if (temp == 's') {
                timePresent1 = true;
            }
        }
    }
    return (datePresent1 || yearPresent1) && !dateTimeTimePresent1 && !timePresent1;
  }


  /** Defines whether the token is a numeric particle.
  * @param token FormatToken
  * @param tokenChar Character corresponding to the token
  * @returns true if numeric char, false otherwise
  */
  private static boolean isNumericChar(FormatToken token, Character tokenChar)
  {
    String cnumericParticles = "#0?%,.Ee";
    boolean numericParticle = cnumericParticles.indexOf(tokenChar.charValue()) >= 0;
    boolean digit = Character.isDigit(tokenChar.charValue());
    boolean exp = containsString(token.text, EXPONENT_MARKERS);
    return  numericParticle || digit || exp;
  }


  /** Matches the string against a set of preset strings that
  * define the type of the cell, instead of more complicated parsing.
  * @param numberFormat The number format string
  * @returns date, time, datetime or null if no preset matches
  */
  private static String matchPresetFormat(String numberFormat)
  {
    String[] datePresets =
    {
      "m/d/yyyy",
      "yyyy-mm-dd;@",
      "m/d;@",
      "m/d/yy;@",
      "mm/dd/yy;@",
      "[$-en-US]d-mmm;@",
      "[$-en-US]d-mmm-yy;@",
      "[$-en-US]dd-mmm-yy;@",
      "[$-en-US]mmm-yy;@",
      "[$-en-US]mmmm-yy;@",
      "[$-en-US]mmmm d, yyyy;@",
      "[$-en-US]mmmmm;@",
      "[$-en-US]mmmmm-yy;@",
      "m/d/yyyy;@",
      "[$-en-US]d-mmm-yyyy;@",
      "[$-en-US]d/mmm/yyyy;@",
      "[$-en-US]d/mmm;@",
      "[$-en-US]d/mmm/yy;@",
      "[$-en-US]dd/mmm/yy;@",
      "[$-en-US]mmm/yy;@",
      "[$-en-US]mmmm/yy;@",
      "[$-en-US]mmmmm/yy;@",
    };

    String[] timePresets =
    {
      "[$-x-systime]h:mm:ss AM/PM",
      "h:mm:ss;@",
      "[$-en-US]h:mm AM/PM;@",
      "h:mm;@",
      "[$-en-US]h:mm:ss AM/PM;@",
      "mm:ss.0;@",
      "[h]:mm:ss;@",
    };

    String[] dateTimePresets =
    {
      "m/d/yyyy h:mm",
      "m/d/yy h:mm;@",
      "m/d/yy h:mm am/pm;@",
      "[$-en-US]m/d/yy h:mm am/pm;@",
      "[$-en-US]m/d/yy h:mm;@",
      "[$-en-US]m/d/yyyy h:mm",
      "[$-en-US]d-mmm-yyyy h:mm",
      "[$-en-US]d-mmm-yyyy h:mm am/pm;@",
      "[$-en-US]d-mmm-yyyy h:mm;@",
      "[$-en-US]d-mmm-yy h:mm;@",
      "[$-en-US]d-mmm-yy h:mm am/pm;@",
      "[$-en-US]mmmm d, yyyy h:mm;@",
      "[$-en-US]mmmm d, yyyy h:mm am/pm;@",
      "[$-en-US]mm/dd/yyyy h:mm:ss;@",
      "[$-en-US]mm/dd/yyyy h:mm:ss am/pm;@",
      "[$-en-US]yyyy-mm-dd h:mm:ss;@",
      "[$-en-US]yyyy-mm-dd h:mm:ss am/pm;@"
    };

    if (SettingsUtil.contains(datePresets, numberFormat))
    {
      return "date";
    }

    if (SettingsUtil.contains(timePresets, numberFormat))
    {
      return "time";
    }

    if (SettingsUtil.contains(dateTimePresets, numberFormat))
    {
      return "datetime";
    }

    return null;
  }


  /** Parses text into a date and formats according to code. */
  public static String formatByCode(String text, int code)
  {
    // Try to identify the text as a number.
    double[] number = {0.0};
    if (!tryParseNumber(text, number))
    {
      return text;
    }
    Date[] dates = { new Date() };
    // Convert the number to a date.
    if (!coerceToDate(number[0], dates, false, false))
    {
      // Cannot be converted to a date. Use the original string.
      return text;
    }
    // coerceToDate was called with is1904System false, so the 1900 system always applies here.
    DateTimeValue dateTime = new DateTimeValue(dates[0]);

    if (code == 91)
    {
      // Date only
      return new DateTimeValue(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay()).toString();
    }
    if (code == 92)
    {
      // Time only
      return TimeValue.of(dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond(), dateTime.getMillisecond()).toString();
    }

    if (code == 93)
    {
      // Date and time
      return new DateTimeValue(dateTime.getYear(), dateTime.getMonth(), dateTime.getDay(), dateTime.getHour(), dateTime.getMinute(), dateTime.getSecond()).toString();
    }

    // Codes other than 91, 92 and 93 return the full date and time text.
    return dateTime.toString();
  }


  private static boolean containsString(String value, String[] array)
  {
    // Returns true if the value equals any of the strings.
    for (int i = 0; i < array.length; i++)
    {
      if (array[i].equals(value))
      {
        return true;
      }
    }

    return false;
  }

  /** Converts a char array to a string. */
  private static String charsToString(char[] chars)
  {
    StringBuilder sb = new StringBuilder();

    for (char c : chars)
    {
      sb.append(c);
    }

    return sb.toString();
  }


  /**
   * Splits a number format into FormatToken values. Type 1 is bracket content, 2 is literal text,
   * 3 is particles and markers, and END marks the end.
   */
  public static class FormatTokenizer
  {

    private char[] chars;

    /** Current position in the stored character array. */
    private int position;

    /** Current token. */
    private FormatToken current;

    /** AM/PM tokens. */
    private String[] AMPM_TOKENS = {
            "AM/PM",
            "am/pm",
            "A/P",
            "a/p"
          };

    /** Exponent tokens. */
    private String[] EXPONENT_TOKENS = {
            "E+",
            "E-",
            "e+",
            "e-",
            "E",
            "e"
          };


    /**
    * Initializes the tokenizer.
    * @param str Formatting string to tokenize
    */
    public FormatTokenizer(String str)
    {
      chars = str.toCharArray();
      position = 0;
      current = FormatToken.END;
    }


    /**
    * nextToken reads the following token from the stream (so that the
    * next call returns the token following this one).
    */
    public FormatToken nextToken() throws ApplicationException
    {
      if (atEnd())
      {
        current = FormatToken.END;
        return FormatToken.END;
      }

      // Peek a character.
      char c = peekChar();
      current = FormatToken.END;
      switch (c)
      {
        case '\\':
          // Skip escape character.
          readChar();
          if (!atEnd())
          {
            // Add literal token.
            c = readChar();
            // Escaped characters become literals (type 2), so "\d" is not read as a day particle.
            current = new FormatToken(2, c + "");
          }

          break;
        case '"':
          // Skip quote character.
          readChar();
          // Read string literal.
          current = readQuotedToken();
          break;
        case '[':
          // Skip bracket start.
          readChar();
          // Read modifier token.
          current = readBracketToken();
          break;
        // The underscore and the character after it become one space literal.
        case '_':

          // Skip width indicator character.
          readChar();
          if (!atEnd())
          {
            // Skip the following character.
            readChar();
            // This will be treated as an indicator for a space.
            current = new FormatToken(2, " ");
          }

          break;
        case '*':
          // Skip repeat code.
          readChar();
          if (!atEnd())
          {
            // The star and the repeated character form one type 3 token, such as "*-", whose first
            // character matches no particle.
            current = new FormatToken(3, "" + c + readChar());
          }

          break;
        default:
        {
          if (Character.isDigit(c))
          {
            // A run of digits becomes one token, such as "00".
            current = readNumberToken();
          }
          else
          {
            // Read a marker or a single character.
            current = readMarkerToken();
            // readMarkerToken doesn't advance, so the position moves past the matched marker here.
            if (current.type == 3)
            {
              // The marker has been matched already; just advance the position.
              position += current.text.length();
            }
            else
            {
              c = readChar();
              // Every other character, letters included, becomes its own type 3 token, so "mmm"
              // gives three m tokens.
              current = new FormatToken(3, c + "");
            }
          }
          break;
        }
      }
      return current;
    }


    /** Looks for an AM/PM or exponent marker at the current position. */
    public FormatToken readMarkerToken()
    {
      for (int i = 0; i < AMPM_TOKENS.length; i++)
      {
        String marker = AMPM_TOKENS[i];
        // Markers are tried in list order and the first match wins, so "E+" and "E-" are taken
        // before a plain "E".
        if (position < this.chars.length && StringHelper.substring(charsToString(chars), position).startsWith(marker))
        {
          return new FormatToken(3, marker);
        }
      }
      for (int i = 0; i < EXPONENT_TOKENS.length; i++)
      {
        String marker = EXPONENT_TOKENS[i];
        if (position < this.chars.length && StringHelper.substring(charsToString(chars), position).startsWith(marker))
        {
          return new FormatToken(3, marker);
        }
      }
      return FormatToken.END;
    }


    /** Reads a quoted string literal. */
    public FormatToken readQuotedToken() throws ApplicationException
    {
      StringBuilder sb = new StringBuilder();
      while (!atEnd())
      {
        char c = readChar();
        if (c == '"')
        {
          // Don't include the ending quote.
          break;
        }
        sb.append(c);
      }

      if (sb.length() > 0)
      {
        return new FormatToken(2, sb.toString());
      }
      // An empty literal "" yields END.
      return FormatToken.END;
    }


    /** Whether current index is at the end of the in-memory string. */
    public boolean atEnd()
    {
      return position >= this.chars.length;
    }


    /** Reads a numeric token. */
    public FormatToken readNumberToken() throws ApplicationException
    {
      StringBuilder sb = new StringBuilder();
      while (!atEnd())
      {
        char c = readChar();
        if (Character.isDigit(c))
        {
          sb.append(c);
        }
        else
        {
          // Steps back so the non-digit is read as the next token.
          unreadChar();
          break;
        }
      }

      if (sb.length() > 0)
      {
        return new FormatToken(3, sb.toString());
      }
      return FormatToken.END;
    }


    /** Reads a bracket token. */
    public FormatToken readBracketToken() throws ApplicationException
    {
      StringBuilder sb = new StringBuilder();
      while (!atEnd())
      {
        char c = readChar();
        // An unclosed bracket reads to the end of the format, and so does an unclosed quote.
        if (c == ']')
        {
          // Don't include the ending bracket.
          break;
        }
        sb.append(c);
      }

      if (sb.length() > 0)
      {
        return new FormatToken(1, sb.toString());
      }
      return FormatToken.END;
    }


    private char readChar() throws ConnectorException
    {
      if (atEnd())
      {
        throw ErrorFactory.create("End of input text was reached.");
      }

      return chars[position++];
    }


    private char peekChar()
    {
      // There is no bounds check here; nextToken calls this only after atEnd is false.
      return chars[position];
    }


    /**
    * Put the current character back into the stream (so that next
    * readChar will return it)
    */
    public void unreadChar()
    {
      // Valid only right after a readChar.
      --position;
    }

  }


  /**
   * A token of the type codes listed for FormatTokenizer. END is a shared instance whose type is
   * THE_END.
   */
  public static class FormatToken
  {

    public static FormatToken END = new FormatToken(4, "");

    public static final int THE_END = 4;


    /**
    * Initializes a new token instance.
    * @param type Type of the token
    * @param text String content of the token
    */
    public FormatToken(int type, String text)
    {
      this.type = type;
      this.text = text;
    }

    public int type;
    public String text;

  }

}
