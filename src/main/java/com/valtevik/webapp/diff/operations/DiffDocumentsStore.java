package com.valtevik.webapp.diff.operations;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Store for the documents that can be compares and the associated author document model. 
 *
 */
public class DiffDocumentsStore {

  /**
   * The documents for each editor.
   */
  private Map<String, AuthorDocumentModel> idToAdm = new ConcurrentHashMap<>();

  /**
   * Put a document in store.
   * 
   * @param id The id of the editor.
   * @param documentModel The document model.
   */
  public void put(String id, AuthorDocumentModel documentModel) {
    // A concurrent map lets requests for different editors put, remove and read at the same time.
    // Putting the same id again replaces the earlier model.
    idToAdm.put(id, documentModel);
  }

  /**
   * Remove a document from the store.
   * 
   * @param id The id of the editor.
   */
  public void remove(String id) {
    idToAdm.remove(id);
  }

  /**
   * Get the document from store.
   * 
   * @param id The id of the editor.
   */
  public AuthorDocumentModel getDocument(String id) {
    // Returns null for an id that was never put or has been removed.
    return idToAdm.get(id);
  }
}
