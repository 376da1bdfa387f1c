/* Stand-in of the host's API: URL helpers. */
package ro.dalvetec.basic.util;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Objects;

/**
 * URL helpers.
 */
public class URLUtil {

  private URLUtil() {
    // Static helpers only.
  }

  /**
   * Passes the user info of one URL on to another URL of the same server.
   *
   * @param from The URL that may hold user info.
   * @param to The URL to complete.
   * @return <code>to</code> with the user info of <code>from</code> when <code>to</code> has none
   *         and both name the same protocol, host and port; otherwise <code>to</code>.
   * @throws MalformedURLException When the completed URL is not valid.
   */
  public static URL addAuthenticationInfo(URL from, URL to) throws MalformedURLException {
    boolean sameServer = Objects.equals(from.getProtocol(), to.getProtocol())
        && Objects.equals(from.getHost(), to.getHost())
        && from.getPort() == to.getPort();
    if (!sameServer || from.getUserInfo() == null || to.getUserInfo() != null) {
      return to;
    }
    try {
      return new java.net.URI(to.getProtocol(), from.getUserInfo(), to.getHost(), to.getPort(),
          to.getPath(), to.getQuery(), to.getRef()).toURL();
    } catch (URISyntaxException e) {
      throw new MalformedURLException(e.getMessage());
    }
  }
}
