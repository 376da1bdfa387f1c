/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.text;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;

/**
 * A change of a marker, such as a review comment.
 */
public interface MarkerDiffEntry {

  /**
   * @return The marker on the left, or null.
   */
  AuthorPersistentHighlight getLeftMarker();

  /**
   * @return The marker on the right, or null.
   */
  AuthorPersistentHighlight getRightMarker();
}
