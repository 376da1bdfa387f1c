/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.highlights;

import javax.swing.text.BadLocationException;

/**
 * The highlights of an editor.
 */
public interface AuthorHighlighter {

  /**
   * @param start The start offset.
   * @param endInclusive The end offset, inclusive.
   * @param painter How the highlight is painted; the stand-in paints nothing.
   * @param additionalData The data kept with the highlight.
   * @return The new highlight.
   * @throws BadLocationException When an offset is outside the content.
   */
  Highlight addHighlight(int start, int endInclusive, Object painter, Object additionalData)
      throws BadLocationException;

  /**
   * @return All the highlights.
   */
  Highlight[] getHighlights();

  /**
   * @param highlight The highlight to remove.
   */
  void removeHighlight(Highlight highlight);

  /**
   * @param highlights The highlights to remove.
   */
  void removeHighlights(Highlight[] highlights);
}
