package EvdeVan;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
 * Static byte and string helpers; null byte arrays become EMPTY rather than throwing.
 */
class ByteStringUtil extends EmptyBytes {
  /**
   * Copy an array of bytes
   * 
   * @param from
   *          is the array of bytes to copy
   * 
   * @return the copy of the array
   */
  public static byte[] copyOfBytes(byte[] from) {
    // A null source yields EMPTY instead of failing.
    if (from == null) {
      return EMPTY;
    }

    return copyBytes(from, 0, from.length);
  }

  /**
   * Copy an array range
   * 
   * @param from
   *          is the array of bytes to copy
   * @param offset
   *          is the position in the array to start
   * @param length
   *          is the length of the range to copy
   * 
   * @return the copy
   */
  public static byte[] copyRange(byte[] from, int offset, int length) {
    if (from == null) {
      return EMPTY;
    }

    // Offset and length are clamped into the array, not rejected. For a 10-byte array, offset 8
    // with length 5 copies 2 bytes, and offset 12 copies none.
    if (offset < 0) {
      offset = 0;
    } else if (offset > from.length) {
      offset = from.length;
    }

    if (length < 0) {
      length = 0;
    }

    if (offset + length > from.length) {
      length = from.length - offset;
    }

    return copyBytes(from, offset, length);
  }

  private static byte[] copyBytes(byte[] from, int offset, int length) {
    byte[] to = new byte[length];

    ArrayUtil.copy(from, offset, to, 0, length);

    return to;
  }

  /**
   * Convert integer to set of minimal bytes, least significant byte first.
   * 
   * @param intValue
   *          is the value to do convertion to bytes for
   * 
   * @return byte array with the minimal number of bytes holding the value.
   */
  static byte[] intToMinimalBytes(int intValue) {
    // Start from four bytes and drop high-order zero bytes, keeping at least one. 0x1234 gives
    // {0x34, 0x12}, 0 gives {0x00}, and any negative value keeps all four bytes.
    int i = 4;
    int intValueMask = 0xFF000000;

    while (i > 1 && (intValue & intValueMask) == 0) {
      i--;
      intValueMask = intValueMask >>> 8;
    }

    byte b[] = new byte[i];

    for (i = 0; i < b.length; i++) {
      // The low byte is written first; the unsigned shift feeds in zeros so negative values end
      // cleanly.
      b[i] = (byte) (intValue);
      intValue = intValue >>> 8;
    }

    return b;
  }

  /**
   * Convert integer to set of bytes, most significant byte first.
   * 
   * @param intValue
   *          is the value to do convertion to bytes for
   * @param maxBytes
   *          maximal size of array
   * 
   * @return byte array with at most four bytes of the value.
   */
  static byte[] intToBytes(int intValue, int maxBytes) {
    // Sizes above 4 are capped at 4, and smaller sizes keep only the low-order bytes. 0x01020304
    // with maxBytes 2 gives {0x03, 0x04}. A negative maxBytes throws NegativeArraySizeException.
    int nBytes = Math.min(maxBytes, 4);
    byte b[] = new byte[nBytes];

    for (int i = 0; i < b.length; i++) {
      b[nBytes - i - 1] = (byte) (intValue & 0xFF);
      intValue = intValue >> 8;
    }

    return b;
  }

  /**
   * splits a string according into multiple substrings
   * 
   * @param pString
   *          The string to split
   * @param sDelim
   *          A String where each character is a potential split character
   * @param trim
   *          Should we trim whitespace around the substrings
   * @param includeEmptyFields
   *          Should empty strings be kept as return values?
   */
  public static String[] splitString(String pString, String sDelim,
      boolean trim, boolean includeEmptyFields) {

    // Null or empty input returns an empty array. sDelim is only read after this check, so it must
    // be non-null for non-empty input.
    if ((pString == null) || (pString.length() == 0)) {
      return new String[0];
    }

    char sCharArray[] = pString.toCharArray();
    int nLen = sCharArray.length;

    char delim[] = sDelim.toCharArray();

    Vector<Object> results = new Vector<Object>();

    int start = 0;
    int i, j;

    // Each character is tested against every delimiter. The first match closes the current field.
    for (i = 0; i < nLen; i++) {
      for (j = 0; j < delim.length; j++) {
        if (sCharArray[i] == delim[j]) {
          int end = i;

          // Trimming moves start and end inward past whitespace before the substring is taken.
          if (trim) {
            while (start < end) {
              if (Character.isWhitespace(sCharArray[start])) {
                start++;
              } else {
                break;
              }
            }

            while (start < end) {
              if (Character.isWhitespace(sCharArray[end - 1])) {
                end--;
              } else {
                break;
              }
            }
          }

          // Adjacent delimiters produce empty fields, which are kept only when includeEmptyFields
          // is set.
          if (start != end || includeEmptyFields) {
            results.add(pString.substring(start, end));
          }

          start = i + 1;

          break;
        }
      }
    }

    // This handles the text after the last delimiter. If the string ends with a delimiter, start
    // equals the length, so no trailing empty field is added even with includeEmptyFields. "a,b,"
    // split on "," gives {"a", "b"}.
    if (start < pString.length()) {
      String sField = pString.substring(start);

      if (trim) {
        sField = sField.trim();
      }

      if (sField.length() > 0 || includeEmptyFields) {
        results.add(sField);
      }
    }

    return results.toArray(new String[0]);
  }

  /**
   * Converts bytes to string using the platform default charset
   * 
   * @param data
   *          is the byte array to convert
   * 
   * @return the decoded string
   */
  static String bytesToString(byte[] data) {
    // This uses the platform default charset, so the result can differ between JVMs.
    return new String(data);
  }

  /**
   * Converts a range of bytes to string using the platform default charset
   * 
   * @param data
   *          is the byte array to convert
   * @param start
   *          is a starting index for string
   * @param length
   *          is a renge to convert
   * 
   * @return the decoded string
   */
  static String bytesToStringRange(byte[] data, int start, int length) {
    return new String(data, start, length);
  }

  /**
   * Converts bytes to string using C-Strings (NULL-terminate string)
   * 
   * @param data
   *          is the byte array to convert
   * 
   * @return a string with UTF-8 encoding
   */
  static String bytesToCString(byte[] data) {
    // Only one trailing zero byte is stripped; zeros inside the data stay in the string. {0x41,
    // 0x00} gives "A".
    if (data != null && data.length > 0 && data[data.length - 1] == 0) {
      return bytesToUtf8(data, 0, data.length - 1);
    }

    return bytesToUtf8(data, 0, data.length);
  }

  /**
   * Converts bytes to string using UTF-8 encoding
   * 
   * @param data
   *          is the byte array to convert
   * @param start
   *          is a starting index for string
   * @param length
   *          is a maximum length of string
   * 
   * @return a string with UTF-8 encoding
   */
  static String bytesToUtf8(byte[] data, int start, int length) {
    try {
      // "UTF8" is a Java alias for UTF-8. On failure the catch falls back to the default charset.
      return new String(data, start, length, "UTF8");
    } catch (UnsupportedEncodingException ex) {
      return new String(data, start, length);
    }
  }

  /**
   * Converts string to array of bytes using the platform default charset
   * 
   * @param str
   *          is the string to convert
   * 
   * @return the encoded bytes
   */
  static byte[] stringToBytes(String str) {
    return str.getBytes();
  }

  /**
   * Converts string to array of bytes using UTF-8 encoding
   * 
   * @param str
   *          is the string to convert
   * 
   * @return the UTF-8 encoded bytes
   */
  static byte[] stringToUtf8Bytes(String str) {
    try {
      // Same UTF-8 alias, with the same default-charset fallback.
      return str.getBytes("UTF8");
    } catch (UnsupportedEncodingException ex) {
      return str.getBytes();
    }
  }

  /**
   * Converts hex string representation to long value
   * 
   * @param hexstr
   *          is a hex representation
   * 
   * @return a long value
   */
  static long hexToLong(String hexstr) {
    // Long.parseLong accepts a leading sign but no "0x" prefix, and throws NumberFormatException
    // otherwise. "ff" gives 255.
    return Long.parseLong(hexstr, 16);
  }

  /**
   * Returns the character at the specified index of the buffer.
   *
   * @param source
   *          is the buffer to read from
   * @param index
   *          the index of the desired character.
   * 
   * @return the character at the specified index
   * 
   * @throws IndexOutOfBoundsException
   *           if the index argument is negative or not less than the length of
   *           this sequence.
   */
  public static char bufferCharAt(StringBuffer source, int index) {
    return source.charAt(index);
  }

  /**
   * Returns a new String that contains a subsequence of characters currently
   * contained in this character sequence. The substring begins at the specified
   * index and extends to the character at index end - 1. Thus the length of the
   * substring is end-start.
   * 
   * @param source
   *          is the buffer to read from
   * @param beginIndex
   *          the beginning index, inclusive.
   * @param endIndex
   *          the ending index, exclusive.
   * 
   * @return the specified subsequence.
   * 
   * @throws IndexOutOfBoundsException
   *           - if the beginIndex is negative, or endIndex is larger than the
   *           length of this String object, or beginIndex is larger than
   *           endIndex.
   */
  public static String bufferSubstring(StringBuffer source, int beginIndex,
      int endIndex) {
    return source.substring(beginIndex, endIndex);
  }

  /**
   * Returns a new String that contains a subsequence of characters currently
   * contained in this character sequence. The substring begins at the specified
   * index and extends to the end of this sequence.
   * 
   * @param source
   *          is the buffer to read from
   * @param beginIndex
   *          the beginning index, inclusive.
   * 
   * @return the specified subsequence.
   * 
   * @throws IndexOutOfBoundsException
   *           - if the beginIndex is negative or larger than the length of
   *           this sequence.
   */
  public static String bufferSubstringFrom(StringBuffer source, int beginIndex) {
    return source.substring(beginIndex);
  }

  /**
   * Returns a new String that contains the characters of the source string
   * from the specified index to its end.
   * 
   * @param source
   *          is the string to read from
   * @param beginIndex
   *          the beginning index, inclusive.
   * 
   * @return the specified subsequence.
   * 
   * @throws IndexOutOfBoundsException
   *           - if the beginIndex is negative or larger than the length of
   *           this String object.
   */
  public static String substringFrom(String source, int beginIndex) {
    return source.substring(beginIndex);
  }

  /**
   * Returns a new String that contains the characters of the source string
   * from beginIndex to endIndex - 1.
   * 
   * @param source
   *          is the string to read from
   * @param beginIndex
   *          the beginning index, inclusive.
   * @param endIndex
   *          the ending index, exclusive.
   * 
   * @return the specified subsequence.
   * 
   * @throws IndexOutOfBoundsException
   *           - if the beginIndex is negative, or endIndex is larger than the
   *           length of this String object, or beginIndex is larger than
   *           endIndex.
   */
  public static String substringBetween(String source, int beginIndex,
      int endIndex) {
    return source.substring(beginIndex, endIndex);
  }

  /**
   * Parse string into a long
   * 
   * @param strValue
   *          is a string with a decimal into integer number
   * 
   * @return a long value
   */
  public static long parseDecimalLong(String strValue) {
    return parseLongRadix(strValue, 10);
  }

  /**
   * Parse string into a long using a radix
   * 
   * @param strValue
   *          is a string with an integer number
   * @param radix
   *          the radix of the integer number string
   * 
   * @return a long value
   */
  public static long parseLongRadix(String strValue, int radix) {
    return Long.parseLong(strValue, radix);
  }
}
