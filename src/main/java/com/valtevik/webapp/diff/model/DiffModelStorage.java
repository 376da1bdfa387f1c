package com.valtevik.webapp.diff.model;

import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Keeps diff models as attributes of the editing context, so they live as long as the session. The
 * main model and a temporary one are stored under separate keys.
 */
public class DiffModelStorage {
  private static final String DIFF_MODEL_ATTR_NAME = "diff_intervals";
  private static final String DIFF_MODEL_TMP_ATTR_NAME = "diff_intervals_tmp";
  
  /**
   * The edit context for this doc.
   */
  private EditingSessionContext editingContext;
  
  
  /**
   * Constructor.
   * 
   * @param editingContext The editing context.
   */
  public DiffModelStorage(EditingSessionContext editingContext) {
    this.editingContext = editingContext;
  }
  
  /**
   * Constructor.
   * 
   * @param adm The doc.
   */
  public DiffModelStorage(AuthorDocumentModel adm) {
    // Uses the same editing context the document's editor access exposes.
    this.editingContext = adm.getAuthorAccess().getEditorAccess().getEditingContext();
  }
  
  /**
   * Get the diff model from the given doc model.
   * 
   * @return The diff model.
   */
  public DiffModelImpl getDiffModel() {
    // A missing main model is an error, while a missing temporary model returns null.
    DiffModelImpl diffModelImpl = getModelFromEditingContext(editingContext, DIFF_MODEL_ATTR_NAME);
    if(diffModelImpl == null) {
      throw new IllegalStateException("Please reload the page.");
    }
    return diffModelImpl;
  }
  
  /**
   * Get the diff model from the given doc model.
   * 
   * @return The diff model.
   */
  public DiffModelImpl getTempDiffModel() {
    return getModelFromEditingContext(editingContext, DIFF_MODEL_TMP_ATTR_NAME);
  }
  
  /**
   * Store the diff model.
   * 
   * @param model The diff model.
   */
  public void storeDiffModel(DiffModelImpl model) {
    editingContext.setAttribute(DIFF_MODEL_ATTR_NAME, model);
  }
  
  /**
   * Store the temporary diff model.
   * 
   * @param model The diff model.
   */
  public void storeTempDiffModel(DiffModelImpl model) {
    editingContext.setAttribute(DIFF_MODEL_TMP_ATTR_NAME, model);
  }

  public void removeTempDiffModel() {
    // Storing null clears the temporary model, so getTempDiffModel returns null afterwards.
    editingContext.setAttribute(DIFF_MODEL_TMP_ATTR_NAME, null);
  }
  
  /**
   * Get the diff model from the given editing context using the given attribute name.
   * 
   * @param editingContext The editing context.
   * @param contextAttributeName The attribute name for the model.
   * 
   * @return The diff model stored in the attribute <code>contextAttributeName</code>.
   */
  private static DiffModelImpl getModelFromEditingContext(EditingSessionContext editingContext, String contextAttributeName) {
    // Fails with ClassCastException if another type is stored under the key.
    return (DiffModelImpl) editingContext.getAttribute(contextAttributeName);
  }
}
