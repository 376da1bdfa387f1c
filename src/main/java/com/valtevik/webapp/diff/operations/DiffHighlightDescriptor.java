/*
 * Flattens parent diff intervals into one descriptor per child interval, each pairing that child
 * with its parent's id so a highlight can record both. Instances come only from the static
 * factory, and their fields are set once in the private constructor.
 */
package com.valtevik.webapp.diff.operations;

import com.valtevik.webapp.diff.model.DiffInterval;
import com.valtevik.webapp.diff.model.ParentDiffInterval;

import java.util.ArrayList;
import java.util.List;

/**
 * Diff-related data for highlight
 *
 */
public class DiffHighlightDescriptor {
  /**
   * The interval associated with the highlight
   */
  private DiffInterval interval;
  
  /**
   * The id of the {@link ParentDiffInterval} containing this change.
   */
  private String parentId;
  
  private DiffHighlightDescriptor(DiffInterval interval, String parentId) {
    super();
    this.interval = interval;
    this.parentId = parentId;
  }

  /**
   * Output follows parent order, then each parent's child order; a parent with no child intervals
   * adds nothing. Example: parents holding 2 and 3 children yield 5 descriptors.
   */
  public static List<DiffHighlightDescriptor> createDiffHighlightDescriptors(List<ParentDiffInterval> parentIntervals) {
    List<DiffHighlightDescriptor> descriptors = new ArrayList<DiffHighlightDescriptor>();
    for (ParentDiffInterval parentInterval : parentIntervals) {
      for (DiffInterval childInterval : parentInterval.getDiffIntervals()) {
        descriptors.add(new DiffHighlightDescriptor(childInterval, parentInterval.getId()));
      }
    }
    return descriptors;
  }

  public DiffInterval getInterval() {
    return interval;
  }

  public String getParentId() {
    return parentId;
  }
}
