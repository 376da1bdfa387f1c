/* Stand-in of the host's API. The stand-in host makes none. */
package ro.dalvetec.ecss.extensions.api.node;

/**
 * A node that shows content included from elsewhere.
 */
public interface AuthorReferenceNode extends AuthorParentNode {
}
