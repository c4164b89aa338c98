package EvdeVan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class JsonEscaperTest
{
  @Test
  void escape()
  {
    // The solidus is escaped as "\/" too. Null passes through as null.
    assertEquals("\\\"a\\\\b\\/c\\n\\r\\t\\b\\f", JsonEscaper.escape("\"a\\b/c\n\r\t\b\f"));
    assertNull(JsonEscaper.escape(null));
  }
}
