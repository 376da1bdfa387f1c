/*
 * Holds one side of a parent-level difference: an id, a difference type, the child diff intervals,
 * an optional special-case kind and an Interval giving its location. Start and end are always read
 * from that Interval, so they follow document edits when the Interval is sticky. Equality and
 * hashing depend only on those current offsets, not on id, type or children.
 */
package com.valtevik.webapp.diff.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff;

import java.util.List;
import java.util.Objects;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.ContentInterval;

public class ParentDiffInterval {
  /**
   * Children diff intervals.
   */
  private final List<DiffInterval> diffs;
  /*
  To know that this is an SC-full/part/formatting diff.
   */
  private final SpecialCaseParentDiff.SpecialCaseParentDiffType specialCase;

  private DifferenceType type;

  private String id;

  private Interval interval;

  public ParentDiffInterval(String id, DifferenceType type, List<DiffInterval> diffs,
                            SpecialCaseParentDiff.SpecialCaseParentDiffType specialCase,
                            Interval interval) {
    this.id = id;
    this.type = type;
    this.diffs = diffs;
    this.specialCase = specialCase;
    this.interval = interval;
  }

  /**
   * Jackson leaves the child intervals out of the serialized form of this object.
   */
  @JsonIgnore
  public List<DiffInterval> getDiffIntervals() {
    return diffs;
  }

  public SpecialCaseParentDiff.SpecialCaseParentDiffType getSpecialCase() {
    return specialCase;
  }

  @Override
  public int hashCode() {
    // Hashes the same start and end that equals compares, so equal objects get equal hashes.
    return Objects.hash(getStart(), getEnd());
  }

  @Override
  public boolean equals(Object obj) {
    if(obj instanceof ParentDiffInterval) {
      // Two parents covering the same offsets, such as 10 to 20, are equal even when their ids,
      // types or children differ.
      return asContentInterval().equals(((ParentDiffInterval) obj).asContentInterval());
    }
    return false;
  }

  public ContentInterval asContentInterval() {
    return new ContentInterval(getStart(), getEnd());
  }

  public DifferenceType getType() {
    return type;
  }

  public String getId() {
    return id;
  }

  public int compareTo(DiffInterval o) {
    // Orders by start only; a start of 5 against one of 12 gives -7.
    return getStart() - o.getStart();
  }

  public int getStart() {
    return interval.getStartOffset();
  }

  public int getEnd() {
    return interval.getEndOffset();
  }
}
