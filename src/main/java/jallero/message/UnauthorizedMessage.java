/*
 * A ResponseMessage subtype adding nothing; both arguments pass straight to super.
 */
package jallero.message;

public class UnauthorizedMessage extends ResponseMessage {

  public UnauthorizedMessage(Integer status, String message) {
    super(status, message);
  }
}
