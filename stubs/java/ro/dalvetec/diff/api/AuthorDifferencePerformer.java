/* Stand-in of the host's compare API. The host licenses the XML (Author) compare and hands this
 * in; the stand-in host always refuses it, so nothing here implements it. */
package ro.dalvetec.diff.api;

import java.util.List;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;

/**
 * Compares two XML (Author) documents.
 */
public interface AuthorDifferencePerformer {

  /**
   * @param base The base document.
   */
  void setBaseDocument(AuthorAccess base);

  /**
   * @param left The left document.
   * @param right The right document.
   */
  void setDocumentsToCompare(AuthorAccess left, AuthorAccess right);

  /**
   * @param listener Hears of the progress, may be null.
   * @return The differences between the documents.
   * @throws DiffException When the compare fails.
   */
  List<Difference> performDiff(DiffProgressListener listener) throws DiffException;
}
