/* Stand-in of the host's API. */
package ro.dalvetec.exml.workspace.api;

import ro.dalvetec.diff.api.AuthorDifferencePerformer;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DifferencePerformer;

/**
 * The host's compare engines.
 */
public interface CompareUtilAccess {

  /**
   * @return The text compare.
   */
  DifferencePerformer createDiffPerformer();

  /**
   * @return The XML (Author) compare.
   * @throws DiffException When the XML compare is not licensed.
   */
  AuthorDifferencePerformer createAuthorDiffPerformer() throws DiffException;
}
