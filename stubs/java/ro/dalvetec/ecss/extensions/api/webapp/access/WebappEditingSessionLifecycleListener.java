/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.access;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Hears of editing sessions starting and closing.
 */
public class WebappEditingSessionLifecycleListener {

  /**
   * @param sessionId The id of the session.
   * @param documentModel The document of the session.
   */
  public void editingSessionStarted(String sessionId, AuthorDocumentModel documentModel) {
    // Nothing by default.
  }

  /**
   * @param sessionId The id of the session.
   * @param documentModel The document of the session.
   */
  public void editingSessionClosed(String sessionId, AuthorDocumentModel documentModel) {
    // Nothing by default.
  }
}
