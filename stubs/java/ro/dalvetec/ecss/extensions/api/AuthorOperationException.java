/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

/**
 * An operation that failed.
 */
public class AuthorOperationException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message Why the operation failed.
   */
  public AuthorOperationException(String message) {
    super(message);
  }

  /**
   * @param message Why the operation failed.
   * @param cause The cause.
   */
  public AuthorOperationException(String message, Throwable cause) {
    super(message, cause);
  }
}
