/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.text;

import javax.swing.text.Position;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceType;

/**
 * A difference whose intervals are held on positions, so that they follow the edits of the
 * documents.
 */
public class DiffEntry implements Difference, Comparable<Object> {

  /**
   * The left interval start.
   */
  private Position leftStart;

  /**
   * The left interval end, exclusive.
   */
  private Position leftEnd;

  /**
   * The right interval start.
   */
  private Position rightStart;

  /**
   * The right interval end, exclusive.
   */
  private Position rightEnd;

  /**
   * The type of the difference.
   */
  private DifferenceType type;

  /**
   * Whether the difference was merged.
   */
  private boolean merged;

  /**
   * Constructor.
   *
   * @param leftStart The left interval start.
   * @param leftEnd The left interval end, exclusive.
   * @param rightStart The right interval start.
   * @param rightEnd The right interval end, exclusive.
   */
  public DiffEntry(Position leftStart, Position leftEnd, Position rightStart, Position rightEnd) {
    this.leftStart = leftStart;
    this.leftEnd = leftEnd;
    this.rightStart = rightStart;
    this.rightEnd = rightEnd;
  }

  /**
   * Constructor.
   *
   * @param leftStart The left interval start.
   * @param leftEnd The left interval end, exclusive.
   * @param rightStart The right interval start.
   * @param rightEnd The right interval end, exclusive.
   * @param type The type of the difference.
   */
  public DiffEntry(Position leftStart, Position leftEnd, Position rightStart, Position rightEnd,
      DifferenceType type) {
    this(leftStart, leftEnd, rightStart, rightEnd);
    this.type = type;
  }

  @Override
  public DifferenceType getType() {
    return type;
  }

  @Override
  public int getLeftIntervalStart() {
    return leftStart.getOffset();
  }

  @Override
  public int getLeftIntervalEnd() {
    return leftEnd.getOffset();
  }

  @Override
  public int getRightIntervalStart() {
    return rightStart.getOffset();
  }

  @Override
  public int getRightIntervalEnd() {
    return rightEnd.getOffset();
  }

  /**
   * @param position The left interval start.
   */
  public void setLeftIntervalStartPosition(Position position) {
    this.leftStart = position;
  }

  /**
   * @param position The left interval end, exclusive.
   */
  public void setLeftIntervalEndPosition(Position position) {
    this.leftEnd = position;
  }

  /**
   * @param position The right interval start.
   */
  public void setRightIntervalStartPosition(Position position) {
    this.rightStart = position;
  }

  /**
   * @param position The right interval end, exclusive.
   */
  public void setRightIntervalEndPosition(Position position) {
    this.rightEnd = position;
  }

  /**
   * @return The length of the left interval.
   */
  public int getLeftIntervalLength() {
    return getLeftIntervalEnd() - getLeftIntervalStart();
  }

  /**
   * @return The length of the right interval.
   */
  public int getRightIntervalLength() {
    return getRightIntervalEnd() - getRightIntervalStart();
  }

  /**
   * Marks the difference as merged.
   */
  public void setIsMerged() {
    merged = true;
  }

  /**
   * @return Whether the difference was merged.
   */
  public boolean isMerged() {
    return merged;
  }

  /**
   * Orders differences by their left start.
   */
  @Override
  public int compareTo(Object other) {
    return Integer.compare(getLeftIntervalStart(), ((Difference) other).getLeftIntervalStart());
  }
}
