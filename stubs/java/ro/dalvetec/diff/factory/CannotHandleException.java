/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.factory;

/**
 * A content that the compare can't handle.
 */
public class CannotHandleException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param message What can't be handled.
   */
  public CannotHandleException(String message) {
    super(message);
  }
}
