/*
 * Parses one setting string into a name, an index that defaults to -1 and a value. A setting
 * without "=" has a null value and counts as a query.
 */
package EvdeVan;

class ConfigItem {
    private final String name;
    private final int index;
    private final String value;

    // A setting such as "XPath=/json/a" to set, or "XChildName[2]" to query.
    public ConfigItem(String setting) {
        int equals = setting.indexOf('=');
        // Only the first "=" splits, so "A=b=c" gives value "b=c". Both sides are trimmed.
        String key = (equals == -1 ? setting : setting.substring(0, equals)).trim();
        value = equals == -1 ? null : setting.substring(equals + 1).trim();
        int open = key.indexOf('[');
        // An index is read only when the key ends with "]". "XChildName[2]" gives name XChildName
        // and index 2, and a non-number inside the brackets throws NumberFormatException.
        if (open != -1 && key.endsWith("]")) {
            index = Integer.parseInt(key.substring(open + 1, key.length() - 1).trim());
            key = key.substring(0, open);
        } else {
            index = -1;
        }
        name = key;
    }

    public boolean hasName(String candidate) {
        return name.equalsIgnoreCase(candidate);
    }

    public String getName() {
        return name;
    }

    public boolean isQuery() {
        return value == null;
    }

    public int getIndex() {
        return index;
    }

    public String getValue() {
        return value;
    }
}
