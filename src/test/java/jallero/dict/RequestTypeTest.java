/*
 * Checks how RequestType maps a requested format string: only the exact string "json" yields JSON,
 * and every other value, null included, gives PB.
 */
package jallero.dict;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RequestTypeTest {

  @Test
  void choosesOutputFormat() {
    assertEquals(RequestType.JSON, RequestType.getEnum("json"));
    assertEquals(RequestType.PB, RequestType.getEnum("pbf"));
    assertEquals(RequestType.PB, RequestType.getEnum(null));
    assertEquals(RequestType.PB, RequestType.getEnum("xml"));
    assertTrue(RequestType.notPB("json"));
    assertFalse(RequestType.notPB("pbf"));
    assertFalse(RequestType.notPB(null));
    // notPB agrees case by case and is case-sensitive, so "JSON" counts as PB.
    assertFalse(RequestType.notPB("JSON"));
  }
}
