/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.api;

/**
 * A compare that could not be done.
 */
public class DiffException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * Constructor.
   *
   * @param message Why the compare could not be done.
   */
  public DiffException(String message) {
    super(message);
  }
}
