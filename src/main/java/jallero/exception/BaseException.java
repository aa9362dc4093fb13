/*
 * Checked exception that carries an optional numeric error code, copied from a message object's
 * status, and a request type that defaults to JSON.
 */
package jallero.exception;

import jallero.dict.RequestType;
import jallero.message.ResponseMessage;
import jallero.message.UnauthorizedMessage;

public class BaseException extends Exception {
  private static final long serialVersionUID = 1636053543616552109L;
  private Integer errorCode;

  private RequestType requestType = RequestType.JSON;

  /**
   * Leaves errorCode null.
   */
  public BaseException(String message) {
    super(message);
  }

  public BaseException(final ResponseMessage responseMessage) {
    super(responseMessage.getMessage());
    this.errorCode = responseMessage.getStatus();
  }

  public BaseException(final UnauthorizedMessage unauthorizedMessage) {
    super(unauthorizedMessage.getMessage());
    this.errorCode = unauthorizedMessage.getStatus();
  }

  /**
   * Takes the status from responseMessage but uses the given text instead of its message.
   */
  public BaseException(ResponseMessage responseMessage, String message) {
    super(message);
    this.errorCode = responseMessage.getStatus();
  }

  public Integer getErrorCode() {
    return errorCode;
  }

  public RequestType getRequestType() {
    return requestType;
  }

  /**
   * Expects a constant name such as "JSON" or "PB", not the "json"/"pbf" codes; other text makes
   * valueOf throw IllegalArgumentException.
   */
  public void setRequestType(String requestType) {
    this.requestType = RequestType.valueOf(requestType);
  }

  public void setErrorCode(Integer errorCode) {
    this.errorCode = errorCode;
  }
}
