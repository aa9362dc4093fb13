package jallero.message;

/**
 * A status and a message; the status becomes a BaseException's error code.
 */
public class ResponseMessage {
  private Integer status;

  private String message;

  public ResponseMessage(Integer status, String message) {
    this.status = status;
    this.message = message;
  }

  public Integer getStatus() {
    return status;
  }

  public String getMessage() {
    return message;
  }
}
