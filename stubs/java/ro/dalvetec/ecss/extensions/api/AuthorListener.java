/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Hears of the changes of a document.
 */
public interface AuthorListener {

  /**
   * @param oldDocument The document before.
   * @param newDocument The document after.
   */
  void documentChanged(AuthorDocument oldDocument, AuthorDocument newDocument);

  /**
   * The document type changed.
   */
  void doctypeChanged();

  /**
   * @param e The inserted content.
   */
  void contentInserted(DocumentContentInsertedEvent e);

  /**
   * @param e The deleted content.
   */
  void contentDeleted(DocumentContentDeletedEvent e);

  /**
   * @param node The node whose structure changed.
   */
  void authorNodeStructureChanged(AuthorNode node);

  /**
   * @param node The node whose name changed.
   */
  void authorNodeNameChanged(AuthorNode node);

  /**
   * @param e The changed attribute.
   */
  void attributeChanged(AttributeChangedEvent e);

  /**
   * The document type is about to change.
   */
  void beforeDoctypeChange();

  /**
   * @param e The content about to be inserted.
   */
  void beforeContentInsert(DocumentContentInsertedEvent e);

  /**
   * @param e The content about to be deleted.
   */
  void beforeContentDelete(DocumentContentDeletedEvent e);

  /**
   * @param authorNode The node whose structure is about to change.
   */
  void beforeAuthorNodeStructureChange(AuthorNode authorNode);

  /**
   * @param authorNode The node whose name is about to change.
   */
  void beforeAuthorNodeNameChange(AuthorNode authorNode);

  /**
   * @param e The attribute about to change.
   */
  void beforeAttributeChange(AttributeChangedEvent e);
}
