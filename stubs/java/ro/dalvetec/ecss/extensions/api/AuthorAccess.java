/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorReviewController;

/**
 * Access to an open document.
 */
public interface AuthorAccess {

  /**
   * @return The editor of the document.
   */
  AuthorEditorAccess getEditorAccess();

  /**
   * @return The document's content and nodes.
   */
  AuthorDocumentController getDocumentController();

  /**
   * @return The document's review comments.
   */
  AuthorReviewController getReviewController();
}
