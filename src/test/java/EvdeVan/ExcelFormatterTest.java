package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ExcelFormatterTest
{
  @Test
  void formatByNumberFormat()
  {
    // Serial 45000 is 2023-03-15 in the 1900 date system; the fraction .5 is noon.
    assertEquals("3/15/2023 12:00", ExcelFormatter.formatByNumberFormat("45000.5", "m/d/yyyy h:mm", false));
    assertEquals("12:00 PM", ExcelFormatter.formatByNumberFormat("45000.5", "h:mm AM/PM", false));
    // A whole serial is midnight, shown as 12:00 AM.
    assertEquals("12:00 AM", ExcelFormatter.formatByNumberFormat("45000", "h:mm AM/PM", false));
  }

  @Test
  void formatByCode()
  {
    // 91, 92 and 93 are the java.sql.Types codes for DATE, TIME and TIMESTAMP.
    assertEquals("2023-03-15", ExcelFormatter.formatByCode("45000.5", 91));
    assertEquals("12:00:00", ExcelFormatter.formatByCode("45000.5", 92));
    assertEquals("2023-03-15 12:00:00", ExcelFormatter.formatByCode("45000.5", 93));
  }

  @Test
  void inferCellType()
  {
    assertEquals("date", ExcelFormatter.inferCellType("yyyy-mm-dd"));
    assertEquals("time", ExcelFormatter.inferCellType("h:mm:ss"));
    assertEquals("datetime", ExcelFormatter.inferCellType("m/d/yyyy h:mm"));
    assertEquals("decimal", ExcelFormatter.inferCellType("#,##0.00"));
    assertEquals("string", ExcelFormatter.inferCellType("@"));
  }

  @Test
  void date1904()
  {
    // In the 1904 system serials are 1462 smaller: 43538 + 1462 = 45000, the same day.
    assertEquals("3/15/2023", ExcelFormatter.formatByNumberFormat("43538", "m/d/yyyy", true));
  }

  @Test
  void emptyValue()
  {
    assertEquals("", ExcelFormatter.formatByNumberFormat("", "m/d/yyyy", false));
    assertEquals("", ExcelFormatter.formatByCode("", 91));
  }

  @Test
  void formatEndingInBackslash()
  {
    // A trailing backslash with nothing to escape still parses.
    assertEquals("decimal", ExcelFormatter.inferCellType("0.00\\"));
  }
}
