/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.access;

/**
 * The workspace of the browser-based editor.
 */
public interface WebappPluginWorkspace {

  /**
   * @param listener Hears of editing sessions starting and closing.
   */
  void addEditingSessionLifecycleListener(WebappEditingSessionLifecycleListener listener);
}
