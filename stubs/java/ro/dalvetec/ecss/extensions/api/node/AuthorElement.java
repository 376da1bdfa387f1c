/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.node;

/**
 * An element.
 */
public interface AuthorElement extends AuthorParentNode {
}
