package com.valtevik.webapp.diff.parent.diffs;

import java.util.Objects;

/**
 * An interval of offsets, end exclusive.
 */
class Interval {

  /**
   * The start offset.
   */
  private final int start;

  /**
   * The end offset, exclusive.
   */
  private final int end;

  /**
   * Constructor.
   * 
   * @param start The start offset.
   * @param end The end offset, exclusive.
   */
  Interval(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /**
   * @return The start offset.
   */
  int getStart() {
    return start;
  }

  /**
   * @return The end offset, exclusive.
   */
  int getEnd() {
    return end;
  }

  /**
   * @return <code>true</code> if the interval holds no offset.
   */
  boolean isEmpty() {
    return start == end;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Interval && ((Interval) obj).start == start && ((Interval) obj).end == end;
  }

  @Override
  public int hashCode() {
    return Objects.hash(start, end);
  }
}
