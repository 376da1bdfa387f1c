/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * A document's content of offsets and its nodes. Each offset outside the content throws
 * {@link BadLocationException}.
 */
public interface AuthorDocumentController {

  /**
   * @return The document node.
   */
  AuthorDocument getAuthorDocumentNode();

  /**
   * @param offset An offset.
   * @return The innermost node with start &lt; offset &lt;= end.
   * @throws BadLocationException When the offset is outside the content.
   */
  AuthorNode getNodeAtOffset(int offset) throws BadLocationException;

  /**
   * @param document The document node.
   * @param start An offset.
   * @param end Another offset.
   * @return The common ancestor of the nodes at the two offsets.
   * @throws BadLocationException When an offset is outside the content.
   */
  AuthorNode getCommonParentNode(AuthorDocument document, int start, int end)
      throws BadLocationException;

  /**
   * @param offset An offset.
   * @return What lies at the offset.
   * @throws BadLocationException When the offset is outside the content.
   */
  OffsetInformation getContentInformationAtOffset(int offset) throws BadLocationException;

  /**
   * @param start The start offset.
   * @param end The end offset, inclusive.
   * @return The outermost nodes lying wholly inside the interval, in document order.
   * @throws BadLocationException When an offset is outside the content.
   */
  List<AuthorNode> getNodesToSelect(int start, int end) throws BadLocationException;

  /**
   * @param offset An offset.
   * @return A position that follows the later edits.
   * @throws BadLocationException When the offset is outside the content.
   */
  Position createPositionInContent(int offset) throws BadLocationException;

  /**
   * @param offset An offset.
   * @return Whether the offset lies in inline content.
   * @throws BadLocationException When the offset is outside the content.
   */
  boolean inInlineContext(int offset) throws BadLocationException;

  /**
   * @param pseudoClass The pseudo-class.
   * @param element The element that gets it.
   */
  void setPseudoClass(String pseudoClass, AuthorElement element);

  /**
   * @param listener Hears of the changes of the document.
   */
  void addAuthorListener(AuthorListener listener);
}
