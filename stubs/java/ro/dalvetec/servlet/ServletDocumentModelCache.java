/* Stand-in of the host's API. */
package ro.dalvetec.servlet;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * The documents that the server holds open, by id. A document taken from the cache is locked
 * until it is released.
 */
public class ServletDocumentModelCache {

  /**
   * The one cache.
   */
  private static final ServletDocumentModelCache INSTANCE = new ServletDocumentModelCache();

  /**
   * The open documents by id.
   */
  private final Map<String, ServletDocumentModel> documents = new ConcurrentHashMap<>();

  /**
   * @return The one cache.
   */
  public static ServletDocumentModelCache getInstance() {
    return INSTANCE;
  }

  /**
   * Takes and locks an open document.
   *
   * @param docId The document id.
   * @return The document, or null when it is not open.
   */
  public ServletDocumentModel getDocumentModelByIdUnchecked(String docId) {
    ServletDocumentModel document = documents.get(docId);
    if (document != null) {
      document.lock.lock();
    }
    return document;
  }

  /**
   * Unlocks a document taken from the cache.
   *
   * @param docId The document id.
   */
  public void releaseDocument(String docId) {
    documents.get(docId).lock.unlock();
  }

  /**
   * Called by the host when a document opens.
   *
   * @param docId The document id.
   * @param documentModel The document.
   */
  public void put(String docId, AuthorDocumentModel documentModel) {
    documents.put(docId, new ServletDocumentModel(documentModel));
  }

  /**
   * Called by the host when a document closes.
   *
   * @param docId The document id.
   */
  public void remove(String docId) {
    documents.remove(docId);
  }
}
