/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.plugin;

import java.io.IOException;

import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;

/**
 * A servlet of a plug-in, served at its path.
 */
public abstract class ServletPluginExtension {

  /**
   * @return The path at which the servlet is served.
   */
  public abstract String getPath();

  /**
   * Answers a GET request.
   *
   * @param req The request.
   * @param resp The response.
   * @throws ServletException When the servlet does not answer GET.
   * @throws IOException When the response can't be written.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    throw new ServletException("GET is not supported by " + getPath());
  }

  /**
   * Answers a POST request.
   *
   * @param req The request.
   * @param resp The response.
   * @throws ServletException When the servlet does not answer POST.
   * @throws IOException When the response can't be written.
   */
  public void doPost(HttpServletRequest req, HttpServletResponse resp)
      throws ServletException, IOException {
    throw new ServletException("POST is not supported by " + getPath());
  }
}
