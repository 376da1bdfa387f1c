/* Stand-in of the host's merge API: copies a range of one stand-in document into another. */
package ro.dalvetec.diff.merge.api;

import javax.swing.text.BadLocationException;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.standin.XmlDocument;

/**
 * Copies differences from a source document into a target document.
 */
public class MergeController {

  /**
   * The differences, told of the intervals that the copies change.
   */
  private final DiffModel model;

  /**
   * The document to copy from.
   */
  private final XmlDocument source;

  /**
   * The document to copy into, the left one.
   */
  private final XmlDocument target;

  /**
   * Constructor.
   *
   * @param model The differences.
   * @param source The document to copy from.
   * @param target The document to copy into, the left one.
   */
  public MergeController(DiffModel model, AuthorDocumentController source,
      AuthorDocumentController target) {
    this.model = model;
    this.source = (XmlDocument) source;
    this.target = (XmlDocument) target;
  }

  /**
   * Replaces a range of the target with a copy of a range of the source, element markers
   * included. A position at the insertion point does not move by itself, so each difference still
   * in the model whose left interval starts there is stretched over the copy.
   *
   * @param sourceInterval The range to copy.
   * @param targetInterval The range to replace.
   * @param option A merge option; the stand-in has none.
   * @throws BadLocationException When the result would not be well-formed.
   */
  public void copy(ContentInterval sourceInterval, ContentInterval targetInterval, boolean option)
      throws BadLocationException {
    int start = targetInterval.getStartOffset();
    target.replace(start, targetInterval.getEndOffset(),
        source, sourceInterval.getStartOffset(), sourceInterval.getEndOffset());
    int end = start + sourceInterval.getEndOffset() - sourceInterval.getStartOffset();
    for (IntervalsPair pair : model.getAllDiffs()) {
      if (pair.getInterval(IntervalsPair.Side.LEFT).getStartOffset() == start) {
        model.setEndPosition(pair, IntervalsPair.Side.LEFT, end);
      }
    }
  }
}
