/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.ui.files;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.Position;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.text.DiffEntry;

/**
 * A difference made of smaller differences.
 */
public class DiffParentEntry extends DiffEntry {

  /**
   * The smaller differences.
   */
  private final List<DiffEntry> children;

  /**
   * Constructor.
   *
   * @param leftStart The left interval start.
   * @param leftEnd The left interval end, exclusive.
   * @param rightStart The right interval start.
   * @param rightEnd The right interval end, exclusive.
   * @param type The type of the difference.
   * @param children The smaller differences.
   */
  public DiffParentEntry(Position leftStart, Position leftEnd, Position rightStart, Position rightEnd,
      DifferenceType type, List<DiffEntry> children) {
    super(leftStart, leftEnd, rightStart, rightEnd, type);
    this.children = new ArrayList<>(children);
  }

  /**
   * @return A copy of the smaller differences.
   */
  public List<DiffEntry> getChildren() {
    return new ArrayList<>(children);
  }

  /**
   * @param child The smaller difference to remove.
   */
  public void removeChildDiff(DiffEntry child) {
    children.remove(child);
  }
}
