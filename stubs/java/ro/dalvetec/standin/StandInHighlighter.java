/* Stand-in of the host: the highlights of an editor, held on positions of its document. */
package ro.dalvetec.standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;

/**
 * The highlights of an editor.
 */
public class StandInHighlighter implements AuthorHighlighter {

  /**
   * The document of the editor.
   */
  private final XmlDocument document;

  /**
   * The highlights, in the order they were added.
   */
  private final List<Highlight> highlights = new CopyOnWriteArrayList<>();

  /**
   * The number of highlights added so far, which names the next one.
   */
  private int added;

  /**
   * @param document The document of the editor.
   */
  public StandInHighlighter(XmlDocument document) {
    this.document = document;
  }

  @Override
  public synchronized Highlight addHighlight(int start, int endInclusive, Object painter,
      Object additionalData) throws BadLocationException {
    Highlight highlight = new PositionHighlight("h" + (++added),
        document.createPositionInContent(start), document.createPositionInContent(endInclusive),
        additionalData);
    highlights.add(highlight);
    return highlight;
  }

  @Override
  public Highlight[] getHighlights() {
    return highlights.toArray(new Highlight[0]);
  }

  @Override
  public void removeHighlight(Highlight highlight) {
    highlights.remove(highlight);
  }

  @Override
  public void removeHighlights(Highlight[] toRemove) {
    highlights.removeAll(List.of(toRemove));
  }

  /**
   * A highlight between two positions.
   */
  private static final class PositionHighlight implements Highlight {

    /**
     * The id.
     */
    private final String id;

    /**
     * The start.
     */
    private final Position start;

    /**
     * The end, inclusive.
     */
    private final Position end;

    /**
     * The data kept with the highlight.
     */
    private final Object additionalData;

    /**
     * @param id The id.
     * @param start The start.
     * @param end The end, inclusive.
     * @param additionalData The data kept with the highlight.
     */
    private PositionHighlight(String id, Position start, Position end, Object additionalData) {
      this.id = id;
      this.start = start;
      this.end = end;
      this.additionalData = additionalData;
    }

    @Override
    public Object getAdditionalData() {
      return additionalData;
    }

    @Override
    public int getStartOffset() {
      return start.getOffset();
    }

    @Override
    public int getEndOffset() {
      return end.getOffset();
    }

    @Override
    public String getId() {
      return id;
    }
  }
}
