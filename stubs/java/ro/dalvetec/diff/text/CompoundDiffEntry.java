/* Stand-in of the host's compare API. The XML compare reports these; the stand-in host, which
 * refuses that compare, creates none. */
package ro.dalvetec.diff.text;

import java.util.List;

import javax.swing.text.Position;

import ro.dalvetec.diff.api.DifferenceType;

/**
 * A difference made of content changes and of changes of markers such as review comments.
 */
public abstract class CompoundDiffEntry extends DiffEntry {

  /**
   * Constructor.
   *
   * @param leftStart The left interval start.
   * @param leftEnd The left interval end, exclusive.
   * @param rightStart The right interval start.
   * @param rightEnd The right interval end, exclusive.
   * @param type The type of the difference.
   */
  protected CompoundDiffEntry(Position leftStart, Position leftEnd, Position rightStart,
      Position rightEnd, DifferenceType type) {
    super(leftStart, leftEnd, rightStart, rightEnd, type);
  }

  /**
   * @return The changes of markers.
   */
  public abstract List<MarkerDiffEntry> getMarkerDiffEntries();

  /**
   * @return The changes of content.
   */
  public abstract List<DiffEntry> getPrimaryContentDiffEntries();
}
