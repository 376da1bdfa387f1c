package com.valtevik.webapp.diff.model;

import java.util.Objects;

import javax.swing.text.Position;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.ContentInterval;

/**
 * Represents the interval in wich a difference is and the type of the diff.
 */
class DiffIntervalImpl implements DiffInterval {

  /**
   * The type of the difference.
   */
  private final DifferenceType type;
  
  /**
   * The id of the diff.
   */
  private final String id;
  
  /**
   * The interval.
   */
  private Interval interval;
  
  /**
   * Constructor.
   * @param id  The id of the diff.
   * @param interval The interval in wich the diff is.
   * @param type The type of the diff.
   */
  public DiffIntervalImpl(String id, Interval interval, DifferenceType type) {
    this.interval = interval;
    this.id = id;
    this.type = type;
  }

  /**
   * Constructor.
   */
  public DiffIntervalImpl() {
    id = null;
    this.type = null;
  }

  /**
   * Orders by start offset only. Intervals with the same start compare as equal, whatever their
   * end, id or type.
   */
  @Override
  public int compareTo(DiffInterval o) {
    return this.getStart() - o.getStart();
  }

  @Override
  public int getStart() {
    return interval.getStartOffset();
  }

  @Override
  public int getEnd() {
    return interval.getEndOffset();
  }

  /**
   * Hash follows the current offsets, and these move for sticky intervals as the document is
   * edited.
   */
  @Override
  public int hashCode() {
    return Objects.hash(this.getStart(), this.getEnd());
  }
  
  @Override
  public boolean equals(Object obj) {
    // Identity equality, as inherited from Object.
    return super.equals(obj);
  }

  @Override
  public ContentInterval asContentInterval() {
    return new ContentInterval(this.getStart(), this.getEnd());
  }

  @Override
  public DifferenceType getType() {
    return type;
  }

  @Override
  public String getId() {
    return id;
  }

  @Override
  public String getParentId() {
    // The parent id is the text before the first dot. For example, "12.3" gives "12" and "7-1.0"
    // gives "7-1"; an id without a dot is returned whole.
    return this.id.split("\\.")[0];
  }

  @Override
  public DiffInterval withEnd(Position endPos) {
    // Only the end moves; id and type are carried over.
    return new DiffIntervalImpl(id, interval.withEnd(endPos), type);
  }

  @Override
  public String toString() {
    return interval + "<" + this.id + ":" + this.type + ">";
  }
}
