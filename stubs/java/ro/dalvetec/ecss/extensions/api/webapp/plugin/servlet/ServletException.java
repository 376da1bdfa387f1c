/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet;

/**
 * A request that a servlet can't answer.
 */
public class ServletException extends Exception {

  private static final long serialVersionUID = 1L;

  /**
   * @param message Why the request can't be answered.
   */
  public ServletException(String message) {
    super(message);
  }
}
