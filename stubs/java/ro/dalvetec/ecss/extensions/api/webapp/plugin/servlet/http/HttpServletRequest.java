/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http;

import java.io.InputStream;

/**
 * A request to a servlet.
 */
public interface HttpServletRequest {

  /**
   * @return The body of the request.
   */
  InputStream getInputStream();

  /**
   * @param name The parameter name.
   * @return The parameter's value, or null.
   */
  String getParameter(String name);
}
