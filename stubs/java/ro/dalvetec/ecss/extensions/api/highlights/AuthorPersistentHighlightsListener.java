/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.highlights;

/**
 * Hears of the changes of the highlights saved in a document.
 */
public class AuthorPersistentHighlightsListener {

  /**
   * @param highlight The added highlight.
   */
  public void highlightAdded(AuthorPersistentHighlight highlight) {
    // Nothing by default.
  }

  /**
   * @param highlight The removed highlight.
   */
  public void highlightRemoved(AuthorPersistentHighlight highlight) {
    // Nothing by default.
  }

  /**
   * @param highlight The updated highlight.
   */
  public void highlightUpdated(AuthorPersistentHighlight highlight) {
    // Nothing by default.
  }

  /**
   * Many highlights changed.
   */
  public void highlightsChanged() {
    // Nothing by default.
  }
}
