/* Stand-in of the host's API. */
package ro.dalvetec.servlet.patches;

import java.util.Optional;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorIdIndex;

/**
 * An offset that the client can find again: a node with an id and the distance from one of its
 * markers.
 */
public class CaretPosition {

  /**
   * The id of the anchor node.
   */
  public final long nodeId;

  /**
   * The distance from the anchor's marker.
   */
  public final int distance;

  /**
   * The anchor's marker: 1 the start marker, 2 the end marker.
   */
  public final int sentinelType;

  private CaretPosition(long nodeId, int distance, int sentinelType) {
    this.nodeId = nodeId;
    this.distance = distance;
    this.sentinelType = sentinelType;
  }

  /**
   * Anchors an offset on the node that holds it.
   *
   * @param offset The offset.
   * @param authorAccess The document.
   * @param nodeIndexer The ids of the nodes.
   * @param fromStart <code>true</code> to measure from the node's start marker, <code>false</code>
   *        from its end marker.
   * @return The position, or empty when no node with an id holds the offset.
   */
  public static Optional<CaretPosition> createCaretPosition(int offset, AuthorAccess authorAccess,
      AuthorIdIndex<AuthorNode> nodeIndexer, boolean fromStart) {
    try {
      AuthorNode node = authorAccess.getDocumentController().getNodeAtOffset(offset);
      Long id = nodeIndexer.getIdIfExists(node);
      if (id == null) {
        return Optional.empty();
      }
      return Optional.of(fromStart
          ? new CaretPosition(id, offset - node.getStartOffset(), 1)
          : new CaretPosition(id, node.getEndOffset() - offset, 2));
    } catch (BadLocationException e) {
      return Optional.empty();
    }
  }
}
