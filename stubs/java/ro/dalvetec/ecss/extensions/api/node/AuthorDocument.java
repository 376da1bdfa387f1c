/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.node;

/**
 * The document node.
 */
public interface AuthorDocument extends AuthorParentNode {

  /**
   * @return The root element.
   */
  AuthorElement getRootElement();

  /**
   * @return The length of the content.
   */
  int getLength();
}
