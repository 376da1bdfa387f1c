/* Stand-in of the host's API. */
package ro.dalvetec.servlet;

import java.util.concurrent.locks.ReentrantLock;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * A document that the server holds open.
 */
public class ServletDocumentModel {

  /**
   * The document.
   */
  private final AuthorDocumentModel documentModel;

  /**
   * Held while a request works on the document.
   */
  final ReentrantLock lock = new ReentrantLock();

  /**
   * @param documentModel The document.
   */
  public ServletDocumentModel(AuthorDocumentModel documentModel) {
    this.documentModel = documentModel;
  }

  /**
   * @return The document.
   */
  public AuthorDocumentModel getAuthorDocumentModel() {
    return documentModel;
  }
}
