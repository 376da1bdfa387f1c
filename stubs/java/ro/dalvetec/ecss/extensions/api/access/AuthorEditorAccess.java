/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.access;

import java.net.URL;

import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * The editor of an open document.
 */
public interface AuthorEditorAccess {

  /**
   * @param node A node.
   * @return The node's styles.
   */
  Styles getStyles(AuthorNode node);

  /**
   * @return The attributes of the editing session.
   */
  EditingSessionContext getEditingContext();

  /**
   * @return The editor's highlights.
   */
  AuthorHighlighter getHighlighter();

  /**
   * @return The URL of the document.
   */
  URL getEditorLocation();
}
