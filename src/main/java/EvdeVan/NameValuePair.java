/*
 * Splits parameter strings such as a=1; b="x;y" into name/value pairs and looks values up by name.
 * parseElementsWithSeparator walks the characters with a two-state machine and trims each name and
 * value through trimSegment. When a name carries a '*' part marker, mergeWildcardEntries gathers
 * the parts that share a base name, orders them with sortByName and decodes their joined text
 * through decodeMergedValue. containsName and getValueByName then search the resulting Vector
 * case-insensitively.
 */
package EvdeVan;

import java.util.Vector;

class NameValuePair {
    private String name;

    private String value;

    /**
     * Whitespace is trimmed first, then at most one double quote is removed from each end, so  "a
     * b"  becomes a b.
     */
    private static String trimSegment(char[] ucAttributes, int segmentBegin, int segmentEnd, boolean trim, boolean trimDoubleQuote) {
        int begin = segmentBegin;
        int end = segmentEnd;
        if (trim) {
            while (begin < ucAttributes.length && Character.isWhitespace(ucAttributes[begin]))
                begin++;
            while (end > begin && Character.isWhitespace(ucAttributes[end - 1]))
                end--;
        }
        if (trimDoubleQuote) {
            if (begin < end && ucAttributes[begin] == '"')
                begin++;
            if (begin < end && ucAttributes[end - 1] == '"')
                end--;
        }
        return new String(ucAttributes, begin, end - begin);
    }

    public static Vector parseElements(String paramList) throws ArchiveException {
        return parseElementsWithSeparator(paramList, ';');
    }

    /**
     * Null or empty input yields an empty Vector. With ';', the string a=1; b="x;y" gives a=1 and
     * b=x;y, because a separator inside quotes does not end a value.
     */
    public static Vector parseElementsWithSeparator(String paramList, char sep) throws ArchiveException {
        Vector<NameValuePair> parameters = new Vector();
        // 0 while reading a name, 1 while reading a value
        int state = 0;
        String name = "";
        boolean inQuote = false;
        boolean hasStarParameter = false;
        char[] ucAttributes = new char[0];
        if (paramList != null && paramList.length() > 0)
            ucAttributes = paramList.toCharArray();
        int currentCharPos = 0;
        int segmentBegin = 0;
        int segmentEnd = 0;
        for (; currentCharPos < ucAttributes.length; currentCharPos++) {
            char currentChar = ucAttributes[currentCharPos];
            switch (state) {
                case 0:
                    // Text before '=' is the name. A segment that reaches a separator without any
                    // '=' is dropped, because segmentBegin moves past it.
                    if (currentChar == sep) {
                        segmentBegin = currentCharPos + 1;
                    } else if (currentChar == '=') {
                        segmentEnd = currentCharPos;
                        name = trimSegment(ucAttributes, segmentBegin, segmentEnd, true, false);
                        segmentBegin = segmentEnd + 1;
                        state = 1;
                        if (name.endsWith("*") || name.contains("*0"))
                            hasStarParameter = true;
                    }
                    break;
                case 1:
                    // Only the value state tracks quotes, and '=' is ordinary text here, so a=b=c
                    // yields name a with value b=c.
                    if (currentChar == '"') {
                        inQuote = !inQuote;
                    } else if (currentChar == sep && !inQuote) {
                        segmentEnd = currentCharPos;
                        String value = trimSegment(ucAttributes, segmentBegin, segmentEnd, true, true);
                        parameters.addElement(new NameValuePair(name, value));
                        segmentBegin = segmentEnd + 1;
                        state = 0;
                    }
                    break;
            }
        }
        // The last value has no separator after it, so it is flushed here with the end of the
        // input as its end.
        if (state == 1) {
            segmentEnd = currentCharPos;
            String value = trimSegment(ucAttributes, segmentBegin, segmentEnd, true, true);
            parameters.addElement(new NameValuePair(name, value));
        }
        if (hasStarParameter)
            parameters = mergeWildcardEntries(parameters);
        return parameters;
    }

    // Joins the numbered parts of a "name*" parameter into one decoded value
    private static Vector mergeWildcardEntries(Vector parameters) {
        Vector<NameValuePair> tmpParameters = new Vector();
        // Entries are taken from the front. A plain entry passes through as it is. A starred entry
        // pulls every entry with the same base name out of the input, wherever it stands, and they
        // are replaced by one merged pair. Output order follows each group's first appearance.
        while (parameters.size() > 0) {
            NameValuePair pair = (NameValuePair) parameters.get(0);
            if (!pair.name.contains("*")) {
                tmpParameters.add(pair);
                parameters.removeElementAt(0);
                continue;
            }
            String starParameterName = stripWildcardSuffix(pair.name);
            Vector<NameValuePair> starParameterEntries = new Vector();
            int i = 0;
            // After element i is removed, the next element shifts into slot i, so both the bound
            // and the index step back.
            for (int n = parameters.size(); i < n; i++) {
                if (starParameterName.equals(stripWildcardSuffix(((NameValuePair) parameters
                        .get(i)).name))) {
                    starParameterEntries.add((NameValuePair) parameters.get(i));
                    parameters.removeElementAt(i);
                    n--;
                    i--;
                }
            }
            sortByName(starParameterEntries);
            tmpParameters
                    .add(new NameValuePair(starParameterName,
                            decodeMergedValue(starParameterEntries)));
        }
        return tmpParameters;
    }

    private static String stripWildcardSuffix(String name) {
        // A '*' at position 0 is kept, so such a name comes back unchanged.
        int pos = name.indexOf('*');
        if (pos > 0)
            name = name.substring(0, pos);
        return name;
    }

    // "name*10" comes after "name*9": the part numbers are compared by length first
    private static void sortByName(Vector parameters) {
        // This is an in-place exchange sort that compares every pair and swaps pairs that are out
        // of order.
        for (int i = 0; i < parameters.size() - 1; i++) {
            for (int j = i + 1; j < parameters.size(); j++) {
                String first = partName(((NameValuePair) parameters.get(i)).getName());
                String second = partName(((NameValuePair) parameters.get(j)).getName());
                if (first.length() != second.length() ? first.length() > second.length() : first.compareTo(second) > 0) {
                    Object tmp = parameters.get(i);
                    parameters.setElementAt(parameters.get(j), i);
                    parameters.setElementAt(tmp, j);
                }
            }
        }
    }

    private static String partName(String name) {
        // Only one trailing '*' is removed, so "title*0*" is compared as "title*0".
        return name.endsWith("*") ? name.substring(0, name.length() - 1) : name;
    }

    // Value format: charset'language'percent-encoded-data
    private static String decodeMergedValue(Vector entries) {
        String charSet = "";
        String language = "";
        String encodedData = "";
        for (int i = 0; i < entries.size(); i++)
            encodedData = encodedData + ((NameValuePair) entries.get(i)).getValue();
        // The charset and language are split off only when the first quote is past position 0 and
        // a second quote follows. Otherwise the whole text is decoded and the charset stays unset.
        // The language is not used after this point.
        int firstQuote = encodedData.indexOf('\'', 0);
        int secondQuote = encodedData.indexOf('\'', firstQuote + 1);
        if (firstQuote > 0 && secondQuote > firstQuote) {
            charSet = encodedData.substring(0, firstQuote);
            language = encodedData.substring(firstQuote + 1, secondQuote);
            encodedData = encodedData.substring(secondQuote + 1);
        }
        byte[] bytes = ByteUtils.toBytes(encodedData);
        ByteBuilder sb = new ByteBuilder();
        sb.setCharset(charSet);
        int i = 0;
        // Each '%' (byte 37) is replaced by the byte parsed from the next two hex digits. For
        // example, utf-8''%C3%A9 gives the bytes C3 A9, which are decoded as utf-8.
        while (i < bytes.length) {
            byte ch = bytes[i++];
            if (ch == 37) {
                ch = HexUtil.parseHexByte(bytes, i);
                i += 2;
            }
            sb.appendByte(ch);
        }
        return sb.toDecodedString();
    }

    public static boolean containsName(Vector parameters, String name) {
        for (int i = 0; i < parameters.size(); i++) {
            if (((NameValuePair) parameters.elementAt(i)).matchesName(name))
                return true;
        }
        return false;
    }

    /**
     * The first case-insensitive match wins. An absent name also returns "", so use containsName
     * to tell an absent name from an empty value.
     */
    public static String getValueByName(Vector parameters, String name) {
        for (int i = 0; i < parameters.size(); i++) {
            NameValuePair pair = (NameValuePair) parameters.elementAt(i);
            if (pair.matchesName(name))
                return pair.getValue();
        }
        return "";
    }

    public NameValuePair(String name, String value) {
        this.name = "";
        this.value = "";
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * The argument must not be null, because equalsIgnoreCase is called on it.
     */
    public boolean matchesName(String test_name) {
        return test_name.equalsIgnoreCase(name);
    }

    /**
     * The value is wrapped in quotes, and any quotes inside it are not escaped.
     */
    public String toString() {
        return name + "=\"" + value + '"';
    }
}
