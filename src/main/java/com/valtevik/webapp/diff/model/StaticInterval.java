/*
 * Interval whose start and end are fixed numbers set at construction, so later document edits
 * never shift them.
 */
package com.valtevik.webapp.diff.model;

import javax.swing.text.Position;

/**
 * Interval that won't move with text editor changed
 */
public class StaticInterval implements Interval{
  private int start;
  private int end;

  public StaticInterval(int start, int end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public int getStartOffset() {
    return start;
  }

  @Override
  public int getEndOffset() {
    return end;
  }

  @Override
  public Interval withEnd(Position pos) {
    // Reads the position's offset once, so the new end is frozen at its current value while the
    // start is kept.
    return new StaticInterval(start, pos.getOffset());
  }

  @Override
  public String toString() {
    return "Static[" + start + "," + end + ")";
  }

}
