package com.valtevik.webapp.diff.model;

import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff;

import java.util.List;
import java.util.stream.Collectors;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.merge.api.IntervalsPair;

/**
 * A pair of two parents and their children.
 */
class ParentDiffIntervalsPair {
  private String id;
  /**
   * The children.
   */
  private List<DiffIntervalsPair> childrenPairs;
  /**
   * The type of the difference.
   */
  private DifferenceType parentType;
  /*
  Is this a special case difference?
   */
  private SpecialCaseParentDiff.SpecialCaseParentDiffType specialCase;

  /**
   * Location of the content in the left side.
   */
  private Interval leftInterval;

  /**
   * Location of the content in the right side.
   */
  private Interval rightInterval;




  public ParentDiffIntervalsPair(String id, DifferenceType parentType, SpecialCaseParentDiff.SpecialCaseParentDiffType specialCase, Interval leftInterval, Interval rightInterval, List<DiffIntervalsPair> childrenPairs)
  {
    this.id = id;
    this.parentType = parentType;
    this.specialCase = specialCase;
    this.leftInterval = leftInterval;
    this.rightInterval = rightInterval;
    this.childrenPairs = childrenPairs;
  }

  /**
   * Reads the chosen side's interval each time. For sticky intervals the value follows later
   * document edits.
   */
  public int getStart(IntervalsPair.Side side) {
    return getIntervalOfContent(side).getStartOffset();
  }

  public int getEnd(IntervalsPair.Side side) {
    return getIntervalOfContent(side).getEndOffset();
  }

  /**
   * Any side other than LEFT selects the right interval.
   */
  private Interval getIntervalOfContent(IntervalsPair.Side side) {
    return side == IntervalsPair.Side.LEFT ? leftInterval : rightInterval;
  }

  /**
   * @return The single difference for chosen inteval pair's side.
   */
  public ParentDiffInterval getInterval(IntervalsPair.Side side) {
    List<DiffInterval> diffIntervals =
        childrenPairs.stream()
            .map(pair -> pair.getDiffInterval(side))
            .collect(Collectors.toList());
    return new ParentDiffInterval(id, parentType, diffIntervals, specialCase,
        getIntervalOfContent(side));
  }

  public String getId() {
    return id;
  }

  public List<DiffIntervalsPair> getChildrenPairs() {
    return childrenPairs;
  }

  /**
   * Changes the list given to the constructor in place, so that list must be modifiable. Callers
   * holding the list from getChildrenPairs see the removal. Elements are matched with equals.
   */
  public void removeChildrenPairs(List<IntervalsPair> toRemove) {
    this.childrenPairs.removeAll(toRemove);
  }

  /**
   * True once every child pair has been removed, or if none were given.
   */
  public boolean isEmpty() {
    return childrenPairs.isEmpty();
  }
}
