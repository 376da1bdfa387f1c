package com.valtevik.webapp.diff.model;

import javax.swing.text.Position;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.ContentInterval;

/**
 * Represents the pair of intervals in the left and right document wich are part of the same diff operation.
 */
public class DiffIntervalsPair implements IntervalsPair {
  
  /**
   * The interval from the left document, part of the diff.
   */
  private DiffInterval leftInterval;
  
  /**
   * The interval from the right document, part of the diff.
   */
  private DiffInterval rightInterval;
  
  /**
   * The id of the the diff operation between the two intervals.
   */
  private final String id;
  
  /**
   * Id and type come from the left interval and are fixed at construction. The builder gives both
   * sides the same id and type.
   */
  private final DifferenceType type;

  
  /**
   * Constructor.
   * 
   * @param leftInterval The interval from left document.
   * @param rightInterval The interval from the right document.
   */
  public DiffIntervalsPair(DiffInterval leftInterval, DiffInterval rightInterval) {
    this.leftInterval = leftInterval;
    this.rightInterval = rightInterval;
    this.id = leftInterval.getId();
    this.type = leftInterval.getType();
  }

  /**
   * Offsets are read on each call, so they reflect later end changes and sticky movement.
   */
  public int getStart(Side side) {
    return getInterval(side).getStartOffset();
  }

  public int getEnd(Side side) {
    return getInterval(side).getEndOffset();
  }

  @Override
  public ContentInterval getInterval(Side side) {
    return getDiffInterval(side).asContentInterval();
  }

  DiffInterval getDiffInterval(Side side) {
    return side == Side.LEFT ? leftInterval : rightInterval;
  }

  /**
   * Set the end position of the interval specified by the given side.
   * 
   * @param side The side of the interval.
   * 
   * @param endPos The new end position.
   */
  public void setEndPosition(Side side, Position endPos) {
    // The interval is not changed in place. The side's interval is replaced by a copy with the new
    // end.
    DiffInterval oldInterval = getDiffInterval(side);
    DiffInterval newInterval = oldInterval.withEnd(endPos);
    // Any side other than LEFT replaces the right interval.
    if(side == Side.LEFT) {
      leftInterval = newInterval;
    } else {
      rightInterval = newInterval;
    }
  }  
  
  /**
   * @return The id of the diff between this interval pair. 
   */
  public String getId() {
    return id;
  }
  
  /**
   * @return The diff type.
   */
  public DifferenceType getType() {
    return type;
  }

  @Override
  public String toString() {
    return "{left: " + leftInterval + ", right:" + rightInterval + "}";
  }
}
