/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.node;

import java.util.List;

/**
 * A node with child nodes.
 */
public interface AuthorParentNode extends AuthorNode {

  /**
   * @return The child nodes, in document order.
   */
  List<AuthorNode> getContentNodes();
}
