/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.access;

/**
 * The workspace of the browser-based editor, as the host uses it.
 */
public interface InternalWebappPluginWorkspace {

  /**
   * @param processor Runs on each document that opens.
   */
  void addWebappPreloadProcessor(WebappPreloadProcessor processor);
}
