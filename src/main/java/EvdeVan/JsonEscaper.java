/*
 * Escapes text for use inside a JSON string literal: escape sizes a buffer and delegates to
 * escapeInto, which appends each character or its escape sequence.
 */
package EvdeVan;

class JsonEscaper
{
  public static String escape(String input)
  {
    // Null input returns null; escapeInto likewise does nothing when either argument is null.
    if (null == input) {
      return input;
    }
    StringBuffer sb = new StringBuffer(input.length());
    escapeInto(input, sb);
    return sb.toString();
  }

  public static void escapeInto(String input, StringBuffer sb)
  {
    if ((null == input) || (null == sb)) {
      return;
    }
    for (int i = 0; i < input.length(); i++) {
      char c = input.charAt(i);
      if (c == '"')
        sb.append("\\\"");
      else if (c == '\n')
        sb.append("\\n");
      else if (c == '\r')
        sb.append("\\r");
      else if (c == '\t')
        sb.append("\\t");
      else if (c == '\b')
        sb.append("\\b");
      else if (c == '\f')
        sb.append("\\f");
      else if (c == '/')
        sb.append("\\/");
      else if (c == '\\')
        sb.append("\\\\");
      else if (c < 0x20)
        sb.append(String.format("\\u%04x", (int) c));
      else
        sb.append(c);
    }
  }
}
