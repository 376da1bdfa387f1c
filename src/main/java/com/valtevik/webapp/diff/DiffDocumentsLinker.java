package com.valtevik.webapp.diff;

import java.lang.ref.WeakReference;
import java.util.Optional;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Used to link diff documents, in order get details about each other.
 *
 */
public class DiffDocumentsLinker {

  /**
   * The key used to store in the editing context of the right document
   * the editing context of the left document.
   */
  public static final String PARENT_EDITING_CONTEXT_ATTR_NAME = "parent.editing.context";

  /**
   * The key used to get from left editing context the right editor weak reference pair of
   * a diff operation.
   */
  public static final String DIFF_PAIR_EDITOR_ATTR_NAME = "diff_pair_editor";

  /**
   * The key used to get from left editing context the base of a Diff merge operation.
   */
  public static final String DIFF_BASE_ATTR_NAME = "diff_base_data";


  /**
   * Immutable holder for the base document model and whether loading it failed. It is stored in
   * the left editing context.
   */
  public static class DiffBaseData {
    private final boolean loadFailed;
    private final AuthorDocumentModel adm;

    public DiffBaseData(AuthorDocumentModel adm, boolean loadFailed) {
      this.adm = adm;
      this.loadFailed = loadFailed;
    }

    public boolean isLoadFailed() {
      return loadFailed;
    }
    
    public AuthorDocumentModel getAuthorDocumentModel() {
      return adm;
    }
  }

  /**
   * Left document.
   */
  private AuthorDocumentModel leftDocument;

  /**
   * Constructor.
   * 
   * @param leftDocument Left document user for the Diff operation.
   */
  public DiffDocumentsLinker(AuthorDocumentModel leftDocument) {
    // The linker reads and writes everything through attributes of the left document's editing
    // context.
    super();
    this.leftDocument = leftDocument;
  }

  /**
   * @return The other document of a diff pair. I.e. the right operand of the diff operation.
   */
  public AuthorDocumentModel getPair() {
    // Right document.
    AuthorAccess leftAuthorAccess = leftDocument.getAuthorAccess();
    AuthorEditorAccess leftEditorAccess = leftAuthorAccess.getEditorAccess();
    // Set by establishPairForRightDocument, which must run first. If it has not, the attribute is
    // absent and the dereference below fails. The reference is weak so the left context does not
    // keep a closed right document alive.
    @SuppressWarnings("unchecked")
    WeakReference<AuthorDocumentModel> rightDocumentModelRef =
        (WeakReference<AuthorDocumentModel>) leftEditorAccess.getEditingContext()
        .getAttribute(DIFF_PAIR_EDITOR_ATTR_NAME);

    AuthorDocumentModel adm = rightDocumentModelRef.get();
    if (adm == null) {
      // Right document may be already closed.
      throw new IllegalStateException("Right document not available.");
    }
    
    return adm;
  }

  /**
   * @return The base of this document.
   */
  public Optional<DiffBaseData> getBase() {
    AuthorAccess leftAuthorAccess = leftDocument.getAuthorAccess();
    AuthorEditorAccess leftEditorAccess = leftAuthorAccess.getEditorAccess();

    DiffBaseData diffBaseData = (DiffBaseData) leftEditorAccess.getEditingContext()
        .getAttribute(DIFF_BASE_ATTR_NAME);

    // Empty when setBase was never called, or was called with null.
    return Optional.ofNullable(diffBaseData);
  }
  
  /**
   * Set the <strong>base</strong> information.
   * @param baseData The base data to store in the left editing context.
   */
  public void setBase(DiffBaseData baseData) {
    AuthorAccess leftAuthorAccess = leftDocument.getAuthorAccess();
    AuthorEditorAccess leftEditorAccess = leftAuthorAccess.getEditorAccess();

    // This replaces any base stored earlier for this left document.
    leftEditorAccess.getEditingContext().setAttribute(DIFF_BASE_ATTR_NAME, baseData);    
  }

  /**
   * Establish the pair for a right diff document.
   * 
   * @param rightDocumentModel The right diff document.
   * @throws AuthorOperationException If the parent editing context is not found.
   */
  public static void establishPairForRightDocument(AuthorDocumentModel rightDocumentModel) 
      throws AuthorOperationException {
    AuthorAccess authorAccess = rightDocumentModel.getAuthorAccess();
    AuthorEditorAccess editorAccess = authorAccess.getEditorAccess();

    EditingSessionContext editingContext = editorAccess.getEditingContext();

    // The right context must already hold the left context under PARENT_EDITING_CONTEXT_ATTR_NAME.
    // Otherwise the pair cannot be recorded and this method throws.
    EditingSessionContext leftEditingContext = getLeftEditingContext(editingContext); 
    if (leftEditingContext != null) {
      leftEditingContext.setAttribute(
          DiffDocumentsLinker.DIFF_PAIR_EDITOR_ATTR_NAME, new WeakReference<>(rightDocumentModel));
    } else {
      throw new  AuthorOperationException("Parent editing context not found.");
    }
  }

  /**
   * Get the left editing context. The left editing context is stored useing this key.{@link DiffDocumentsLinker#PARENT_EDITING_CONTEXT_ATTR_NAME}
   * 
   * @param rightEditingContext The right document editing context.
   * @return The left editing context. Or null if there is no such thing.
   */
  public static EditingSessionContext getLeftEditingContext(EditingSessionContext rightEditingContext) {
    // The stored value must be an EditingSessionContext, or this cast fails. It is null when the
    // attribute was never set.
    return (EditingSessionContext) rightEditingContext.getAttribute(DiffDocumentsLinker.PARENT_EDITING_CONTEXT_ATTR_NAME);
  }
  
}
