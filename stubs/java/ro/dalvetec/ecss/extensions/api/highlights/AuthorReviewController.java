/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.highlights;

import java.util.List;

/**
 * The review comments of a document.
 */
public interface AuthorReviewController {

  /**
   * @param listener Hears of the changes of the comments.
   */
  void addAuthorPersistentHighlightListener(AuthorPersistentHighlightsListener listener);

  /**
   * @return All the saved highlights, in document order.
   */
  List<AuthorPersistentHighlight> getAllHighlights();
}
