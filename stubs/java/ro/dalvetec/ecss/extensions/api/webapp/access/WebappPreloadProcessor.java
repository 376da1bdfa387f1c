/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp.access;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;

/**
 * Runs on each document that opens, before its editing session starts.
 */
@FunctionalInterface
public interface WebappPreloadProcessor {

  /**
   * @param document The document node.
   * @param editingContext The attributes of the editing session.
   * @param controller The document's content and nodes.
   */
  void preprocessDocument(AuthorDocument document, EditingSessionContext editingContext,
      AuthorDocumentController controller);
}
