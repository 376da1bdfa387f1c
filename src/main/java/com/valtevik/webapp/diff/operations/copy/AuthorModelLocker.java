/*
 * Holds the right-side document of a diff pair while a copy runs. lock fetches its model from the
 * servlet document cache by the doc ID stored in the right editing context, and unlock releases it
 * there. Callers pair lock with unlock in a finally block.
 */
package com.valtevik.webapp.diff.operations.copy;

import com.valtevik.webapp.diff.DiffDocumentsLinker;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.servlet.ServletDocumentModel;
import ro.dalvetec.servlet.ServletDocumentModelCache;

/**
 * Lock the right model
 * 
 *
 */
class AuthorModelLocker {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(AuthorModelLocker.class);
  
  private final String docId;
  private ServletDocumentModelCache servletDocumentModelCache;
  /**
   * Starts true and is updated by lock; unlock releases the document only when the last lookup
   * found a cached model.
   */
  private boolean modelStillInCache;

  AuthorModelLocker(String docId) {
    modelStillInCache = true;
    this.docId = docId;
    if (docId == null) {
      // Fails early when the right editing context holds no doc ID, before any cache access.
      throw new IllegalStateException("Cannot get doc ID from editing context!");
    }
    servletDocumentModelCache = ServletDocumentModelCache.getInstance();
  }

  public AuthorDocumentModel lock() {
    try {
      ServletDocumentModel cachedModel = servletDocumentModelCache.getDocumentModelByIdUnchecked(docId);
      modelStillInCache = cachedModel != null;
      return cachedModel.getAuthorDocumentModel();
    } catch (Exception e) {
      log.warn(e.getMessage(), e);
      // A lookup failure is logged and then rethrown unchanged to the caller.
      throw e;
    }
  }
  
  public void unlock() {
    if (modelStillInCache) {
      try {
        servletDocumentModelCache.releaseDocument(docId);
      } catch (Exception e) {
        log.warn(e.getMessage(), e);
        throw e;
      }
    }
  }
  
  /**
   * Finds the right document as the linker's pair of the left one, then reads the
   * "com.valtevik.docId" attribute from its editing context.
   */
  public static AuthorModelLocker createLockerForRightDocument(AuthorDocumentModel leftDocument) {
    AuthorDocumentModel rightDocumentModel = new DiffDocumentsLinker(leftDocument).getPair();
    EditingSessionContext rightEditingContext = rightDocumentModel.getAuthorAccess().getEditorAccess().getEditingContext();
    String docId = (String) rightEditingContext.getAttribute("com.valtevik.docId");
    return new AuthorModelLocker(docId);
  }
}
