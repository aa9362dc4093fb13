/*
 * Checks that BaseException takes its message and error code from a ResponseMessage, that an
 * explicit text can replace the message, and how its output format is stored as a RequestType.
 */
package jallero.exception;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import jallero.dict.RequestType;
import jallero.message.ResponseMessage;
import jallero.message.UnauthorizedMessage;

import org.junit.jupiter.api.Test;

class BaseExceptionTest {

  @Test
  void reportsErrors() {
    BaseException response = new BaseException(new ResponseMessage(500, "failed"));
    assertEquals("failed", response.getMessage());
    assertEquals(500, response.getErrorCode());
    BaseException unauthorized = new BaseException(new UnauthorizedMessage(401, "no token"));
    assertEquals("no token", unauthorized.getMessage());
    assertEquals(401, unauthorized.getErrorCode());
    // The second argument replaces the ResponseMessage's text, while the status still becomes the
    // error code.
    BaseException other = new BaseException(new ResponseMessage(400, "bad"), "bad bbox");
    assertEquals("bad bbox", other.getMessage());
    assertEquals(400, other.getErrorCode());
    BaseException text = new BaseException("plain");
    assertNull(text.getErrorCode());

    // A new exception starts as JSON; setRequestType accepts the constant name "PB" but throws on
    // "pbf".
    assertEquals(RequestType.JSON, text.getRequestType());
    text.setRequestType("PB");
    assertEquals(RequestType.PB, text.getRequestType());
    assertThrows(IllegalArgumentException.class, () -> text.setRequestType("pbf"));
  }
}
