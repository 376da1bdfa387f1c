package com.valtevik.webapp.diff.operations;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.access.WebappEditingSessionLifecycleListener;

/**
 * Tracks the currently open diff documents
 * 
 *
 */
public class DiffSessionsTracker extends WebappEditingSessionLifecycleListener {

  /**
   * The store in which we keep the currently open diff documents
   */
  private DiffDocumentsStore diffDocumentsStore;

  /**
   * Constructor.
   * @param diffDocumentsStore The store in which we keep the currently open diff documents
   */
  public DiffSessionsTracker(DiffDocumentsStore diffDocumentsStore) {
    this.diffDocumentsStore = diffDocumentsStore;
  }

  /**
   * Records each new editing session in the store under its session id before the superclass hook
   * runs.
   */
  @Override
  public void editingSessionStarted(String sessionId, AuthorDocumentModel documentModel) {
    diffDocumentsStore.put(sessionId, documentModel);

    super.editingSessionStarted(sessionId, documentModel);
  }

  /**
   * @see ro.dalvetec.ecss.extensions.api.webapp.access.WebappEditingSessionLifecycleListener#editingSessionClosed(java.lang.String,
   *      ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel)
   */
  @Override
  public void editingSessionClosed(String sessionId, AuthorDocumentModel documentModel) {
    // The superclass hook runs first and the entry is dropped afterwards, so the store keeps a
    // document only until its session is closed.
    super.editingSessionClosed(sessionId, documentModel);
    
    // The editing session was closed so we can remove the document from "diffDocumentsStore".
    diffDocumentsStore.remove(sessionId);
  }
}
