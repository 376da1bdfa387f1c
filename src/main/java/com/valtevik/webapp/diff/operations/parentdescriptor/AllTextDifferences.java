package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The differences for a text document.
 *
 */
public class AllTextDifferences implements Differences {
  
  /**
   * The parent differences (top-level/first-level).
   */
  List<TextParentDiffDescriptor> parentDiffs;
  
  /**
   * Second-level difference IDs. The ids are ordered and can be 
   * matched with those from the parent diff definitions. This will only contain the ids of the 
   * non-collapsed areas. (The ones that are expanded at load-time.)
   */
  List<String> secondLevelDiffIds;
  
  /**
   * The second level highlights. These are the text highlights that display a diff. They are 
   * keyed by their id (for easy access and lookup).
   */
  Map<String, TextDiffDescriptor> secondLevelDiffs;
  
  /**
   * The parent (top-level) differences.
   * 
   * @return The parent differences.
   */
  public List<TextParentDiffDescriptor> getParentDiffs() {
    return parentDiffs;
  }
  
  /**
   * Second-level difference IDs. The ids are ordered and can be 
   * matched with those from the parent diff definitions. This will only contain the ids of the 
   * non-collapsed areas (The ones that are expanded at load-time.).
   * 
   * @return The second-level difference IDs.
   */
  public List<String> getSecondLevelDiffIds() {
    return secondLevelDiffIds;
  }

  /**
   * The second level differences (highlights). These are the text highlights that display a diff. They are 
   * keyed by their id (for easy access and lookup).
   * 
   * @return The second level differences.
   */
  public Map<String, TextDiffDescriptor> getSecondLevelDiffs() {
    return secondLevelDiffs;
  }

  /**
   * Kept out of the JSON output. Only the id list is checked; parent diffs and the highlight map
   * are ignored, so a map with entries can still count as empty.
   */
  @JsonIgnore
  public boolean isEmpty() {
    return secondLevelDiffIds.isEmpty();
  }
  
  /**
   * Constructor.
   * 
   * @param parentDiffs The parent differences.
   * @param secondLevelDiffIds IDs of the second-level differences.
   * @param secondLevelDiffs The second level highlights. These are the text highlights that display a diff. They are 
   * keyed by their id (for easy access and lookup).
   */
  public AllTextDifferences(
      List<TextParentDiffDescriptor> parentDiffs, 
      List<String> secondLevelDiffIds, 
      Map<String, TextDiffDescriptor> secondLevelDiffs) {
    // The collections are stored as passed in, without copying. The id list must not be null
    // because isEmpty reads it directly.
    this.parentDiffs = parentDiffs;
    this.secondLevelDiffIds = secondLevelDiffIds;
    this.secondLevelDiffs = secondLevelDiffs;
  }

  /**
   * Build instance representing no differences.
   * 
   * @return The "Nothing here" description.
   */
  public static AllTextDifferences noDifferences() {
    // Each call builds new, mutable, empty collections, so a caller that adds to one result does
    // not change another. isEmpty on the result is true.
    return new AllTextDifferences(
        new ArrayList<TextParentDiffDescriptor>(), 
        new ArrayList<String>(), 
        new HashMap<String, TextDiffDescriptor>()
    );
  }
}
