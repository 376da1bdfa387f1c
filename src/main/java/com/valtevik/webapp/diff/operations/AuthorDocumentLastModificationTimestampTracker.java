package com.valtevik.webapp.diff.operations;

import ro.dalvetec.ecss.extensions.api.AttributeChangedEvent;
import ro.dalvetec.ecss.extensions.api.AuthorListener;
import ro.dalvetec.ecss.extensions.api.DocumentContentDeletedEvent;
import ro.dalvetec.ecss.extensions.api.DocumentContentInsertedEvent;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlightsListener;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Class for auto-updating last modification timestamp in authorEdittinfContext.
 */
public class AuthorDocumentLastModificationTimestampTracker
    extends AuthorPersistentHighlightsListener implements AuthorListener {

  /**
   * Key to read from editing context the last modifications timestamp (if any);
   */
  private static final  String TIMESTAMP_PROPERTY_NAME = "dif_doc-timestamp";

  /**
   * The Ox editing context.
   */
  private EditingSessionContext editingContext;


  /**
   * Create new tracker for the given context.
   *
   * @param editingContext The Oxygen related data context.
   */
  private AuthorDocumentLastModificationTimestampTracker(EditingSessionContext editingContext) {
    this.editingContext = editingContext;
    // Runs only from installOnce when the attribute is absent, so an existing count is never
    // reset.
    setTimestamp(0L);
  }

  /**
   * Ensures that the given document is tracked (if not already) for last modification time.
   *
   * @param documentModel Document model.
   * @return the last modification timestamp.
   */
  public static long installOnce (AuthorDocumentModel documentModel) {
    EditingSessionContext context =
        documentModel.getAuthorAccess().getEditorAccess().getEditingContext();
    // The attribute doubles as the installed marker. The constructor sets it to 0, so later calls
    // on the same context skip adding listeners. If anything else sets this attribute first, no
    // listener is installed.
    if(context.getAttribute(TIMESTAMP_PROPERTY_NAME) == null) {
      AuthorDocumentLastModificationTimestampTracker listener =
          new AuthorDocumentLastModificationTimestampTracker(context);
      // Listen for changes in document content and attributes and increment the timestamp.
      documentModel.getAuthorDocumentController().addAuthorListener(listener);

      // Listen for changes in persistent highlights and increment the timestamp.
      documentModel.getAuthorAccess().getReviewController().addAuthorPersistentHighlightListener(listener);
    }

    // Returns 0 right after the first install.
    return getLastModificationTimestamp(context);
  }


  /**
   * Read document's last modification timestamp.
   *
   * @return document last modification timestamp. The assumption is that
   *             bigger values mean "later in time".
   */
  public long getLastModificationTimestamp() {
    return getLastModificationTimestamp(editingContext);
  }

  /**
   * Read document last modification timestamp for given editing context.
   *
   * @param editingContext Editing context.
   *
   * @return document last modification timestamp.
   */
  public static long getLastModificationTimestamp (EditingSessionContext editingContext) {
    // Needs installOnce to have run for this context first. A missing attribute unboxes null and
    // throws NullPointerException.
    return (Long)editingContext.getAttribute(TIMESTAMP_PROPERTY_NAME);
  }


  /**
   * Set document last modification timestamp.
   *
   * @param timestamp Timestamp.
   */
  private void setTimestamp(long timestamp) {
    editingContext.setAttribute(TIMESTAMP_PROPERTY_NAME, timestamp);
  }

  /**
   * Increment current tracked timestamp.
   */
  private void incrementTimestamp() {
    // Reads from the context rather than a field, so every reader of this context sees one shared
    // counter.
    setTimestamp(getLastModificationTimestamp(editingContext) + 1);
  }

  //Methods of AuthorListener and AuthorPersistentHighlightsListener.

  @Override
  public void documentChanged(AuthorDocument oldDocument, AuthorDocument newDocument) {
    incrementTimestamp();
  }

  @Override
  public void doctypeChanged() {
    incrementTimestamp();
  }

  @Override
  public void contentInserted(DocumentContentInsertedEvent e) {
    incrementTimestamp();
  }

  @Override
  public void contentDeleted(DocumentContentDeletedEvent e) {
    incrementTimestamp();
  }

  @Override
  public void authorNodeStructureChanged(AuthorNode node) {
    incrementTimestamp();
  }

  @Override
  public void authorNodeNameChanged(AuthorNode node) {
    incrementTimestamp();
  }

  @Override
  public void attributeChanged(AttributeChangedEvent e) {
    incrementTimestamp();
  }

  @Override
  public void beforeDoctypeChange() {
    // Before and after callbacks both increment. One edit can raise the value by two or more, so
    // compare values rather than counting edits from them.
    incrementTimestamp();
  }

  @Override
  public void beforeContentInsert(DocumentContentInsertedEvent e) {
    incrementTimestamp();
  }

  @Override
  public void beforeContentDelete(DocumentContentDeletedEvent e) {
    incrementTimestamp();
  }

  @Override
  public void beforeAuthorNodeStructureChange(AuthorNode authorNode) {
    incrementTimestamp();
  }

  @Override
  public void beforeAuthorNodeNameChange(AuthorNode authorNode) {
    incrementTimestamp();
  }

  @Override
  public void beforeAttributeChange(AttributeChangedEvent e) {
    incrementTimestamp();
  }

  /**
   * Highlight changes count as modifications too, even though the content is unchanged.
   */
  @Override
  public void highlightAdded(AuthorPersistentHighlight highlight) {
    incrementTimestamp();
  }

  @Override
  public void highlightRemoved(AuthorPersistentHighlight highlight) {
    incrementTimestamp();
  }

  @Override
  public void highlightUpdated(AuthorPersistentHighlight highlight) {
    incrementTimestamp();
  }

  @Override
  public void highlightsChanged() {
    incrementTimestamp();
  }
}
