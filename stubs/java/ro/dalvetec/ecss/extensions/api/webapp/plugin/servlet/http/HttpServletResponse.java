/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http;

import java.io.PrintWriter;

/**
 * The response of a servlet.
 */
public interface HttpServletResponse {

  /**
   * The status of a successful response.
   */
  int SC_OK = 200;

  /**
   * @param status The HTTP status.
   */
  void setStatus(int status);

  /**
   * @param name The header name.
   * @param value The header value.
   */
  void setHeader(String name, String value);

  /**
   * @param charset The charset of the body.
   */
  void setCharacterEncoding(String charset);

  /**
   * @return The writer of the body.
   */
  PrintWriter getWriter();
}
