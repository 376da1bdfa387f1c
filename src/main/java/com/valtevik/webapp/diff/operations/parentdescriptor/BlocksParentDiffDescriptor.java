package com.valtevik.webapp.diff.operations.parentdescriptor;

import java.util.List;

/**
 * Parent diff made up of multiple block elements.
 *
 */
public class BlocksParentDiffDescriptor extends ParentDiffDescriptor {

  /**
   * The ids of the nodes that encompass this change
   */
  private final List<Long> nodesIds;


  /**
   * Constructor
   * 
   * @param nodesIds The ids of the nodes that encompass this change
   * @param diffId The diff ID.
   * @param diffType The diff type.
   */
  public BlocksParentDiffDescriptor(
      List<Long> nodesIds, String diffId, String diffType) {
    // The descriptor type is always BLOCK, whatever the diff type is.
    super(diffId, diffType, ParentDiffDescriptorType.BLOCK);
    // The list can be empty when none of the selected nodes had an index id.
    this.nodesIds = nodesIds;
  }

  /**
   * Get the ids of the top-level nodes that encompass this change.
   * 
   * @return the nodesIds
   */
  public List<Long> getNodesIds() {
    return nodesIds;
  }
}
