/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.node;

/**
 * A node of a document, between its start and end markers.
 */
public interface AuthorNode {

  /**
   * @return The parent, or null for the document.
   */
  AuthorNode getParent();

  /**
   * @return 0 an element, 2 the document, 7 a reference node.
   */
  int getType();

  /**
   * @return The offset of the start marker.
   */
  int getStartOffset();

  /**
   * @return The offset of the end marker.
   */
  int getEndOffset();
}
