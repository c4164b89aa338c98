/*
 * Wraps a mutable LocalDateTime read as UTC, plus a flag saying whether it was built from a date
 * alone. The flag only changes how toString prints the value, and compareTo ignores it.
 */
package EvdeVan;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

public class ExcelDate implements Comparable<ExcelDate> {
    private LocalDateTime value;
    private final boolean dateOnly;

    private ExcelDate(LocalDateTime value, boolean dateOnly) {
        this.value = value;
        this.dateOnly = dateOnly;
    }

    public static ExcelDate now() {
        return new ExcelDate(LocalDateTime.now(ZoneOffset.UTC).withNano(0), false);
    }

    /**
     * Text of 10 characters or fewer is parsed as an ISO date at midnight and prints back without
     * a time. Longer text must be a full ISO date-time. Either parse throws on a mismatch.
     */
    public static ExcelDate parse(String text) {
        return text.length() <= 10 ? new ExcelDate(LocalDate.parse(text).atStartOfDay(), true) : new ExcelDate(LocalDateTime.parse(text), false);
    }

    /**
     * Only a time of day is parsed, and it is placed on the fixed base day in the code. Any
     * parsing or pattern failure becomes a ConnectorException2 with code DATE.
     */
    public static ExcelDate parseExact(String text, String pattern) throws ConnectorException2 {
        try {
            return new ExcelDate(LocalTime.parse(text, DateTimeFormatter.ofPattern(pattern)).atDate(LocalDate.of(1899, 12, 30)), false);
        } catch (RuntimeException e) {
            throw new ConnectorException2("DATE", "'" + text + "' does not match " + pattern + ".");
        }
    }

    public void addDays(int days) {
        value = value.plusDays(days);
    }

    public void addSeconds(int seconds) {
        value = value.plusSeconds(seconds);
    }

    public long toEpochSeconds() {
        return value.toEpochSecond(ZoneOffset.UTC);
    }

    @Override
    public int compareTo(ExcelDate other) {
        return value.compareTo(other.value);
    }

    @Override
    public String toString() {
        return dateOnly ? value.toLocalDate().toString() : value.toString();
    }
}
