/*
 * Formats a java.sql.Date by a SimpleDateFormat pattern and locale; a new formatter is built on
 * each call, so no formatter state is shared.
 */
package EvdeVan;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateValue {
    private final Date value;

    public DateValue(Date value) {
        this.value = value;
    }

    public String format(String pattern, Locale locale) {
        return new SimpleDateFormat(pattern, locale).format(value);
    }
}
