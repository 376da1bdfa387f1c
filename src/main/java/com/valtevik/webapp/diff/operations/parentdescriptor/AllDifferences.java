package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.List;

/**
 * The differences for a document.
 *
 */
public class AllDifferences implements Differences{
  
  /**
   * The parent differences (top-level/first-level).
   */
  List<ParentDiffDescriptor> parentDiffs;
  
  /**
   * Second-level difference definition. The ids are ordered and can be 
   * matched with those from the parent diff definitions.
   */
  List<String> secondLevelDiffIds;
  
  
  /**
   * Constructor.
   * 
   * @param parentDiffs The parent differences.
   * @param secondLevelDiffIds Second-level difference IDs. The ids are ordered and can be 
   * matched with those from the parent diff definitions.
   */
  public AllDifferences(
      List<ParentDiffDescriptor> parentDiffs, 
      List<String> secondLevelDiffIds) {
    // Both lists are kept as passed in, without copying, so later changes made by the caller show
    // up here. Neither may be null, because isEmpty reads the id list directly.
    this.parentDiffs = parentDiffs;
    this.secondLevelDiffIds = secondLevelDiffIds;
  }
  
  /**
   * Get parent (top-level) differences.
   * 
   * @return The parent (top-level) differences.
   */
  public List<ParentDiffDescriptor> getParentDiffs() {
    return parentDiffs;
  }
  
  /**
   * Second-level difference definition. The ids are ordered and can be 
   * matched with those from the parent diff definitions.
   * 
   * @return The second-level differences.
   */
  public List<String> getSecondLevelDiffIds() {
    return secondLevelDiffIds;
  }

  /**
   * Kept out of the JSON output. Emptiness depends only on the second-level ids, so a result with
   * parent diffs but no ids still counts as empty.
   */
  @JsonIgnore
  public boolean isEmpty(){
    return secondLevelDiffIds.isEmpty();
  }
  
}
