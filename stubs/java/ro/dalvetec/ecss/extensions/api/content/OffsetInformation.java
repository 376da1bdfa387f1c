/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.content;

import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * What lies at an offset of a document's content.
 */
public class OffsetInformation {

  /**
   * 0 inside content, 1 a start marker, 2 an end marker.
   */
  private final int positionType;

  /**
   * The node whose marker is at the offset, or null.
   */
  private final AuthorNode markerNode;

  /**
   * The innermost node with start &lt; offset &lt;= end.
   */
  private final AuthorNode node;

  /**
   * Constructor.
   *
   * @param positionType 0 inside content, 1 a start marker, 2 an end marker.
   * @param markerNode The node whose marker is at the offset, or null.
   * @param node The innermost node with start &lt; offset &lt;= end.
   */
  public OffsetInformation(int positionType, AuthorNode markerNode, AuthorNode node) {
    this.positionType = positionType;
    this.markerNode = markerNode;
    this.node = node;
  }

  /**
   * @return 0 inside content, 1 a start marker, 2 an end marker.
   */
  public int getPositionType() {
    return positionType;
  }

  /**
   * @return The node whose marker is at the offset, or null.
   */
  public AuthorNode getNodeForMarkerOffset() {
    return markerNode;
  }

  /**
   * @return The innermost node with start &lt; offset &lt;= end.
   */
  public AuthorNode getNodeForOffset() {
    return node;
  }
}
