package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Descriptor that describes a parent diff has empty content.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class EmptyParentDiffDescriptor extends ParentDiffDescriptor {
  
  /**
   * The anchor node ID.
   */
  private long anchorNodeId;
  
  /**
   * The distance to the anchor.
   */
  private int anchorDistance;
  
  /**
   * The sentinel type of the anchor.
   */
  private int anchorSentinelType;
  
  /**
   * Constructor
   * 
   * @param diffId The ID of the diff.
   * @param diffType The diff type.
   * @param anchorNodeId The anchor node ID.
   * @param anchorDistance The distance to the anchor.
   * @param anchorSentinelType The sentinel type of the anchor.
   */
  public EmptyParentDiffDescriptor(
    String diffId, 
    String diffType,
    long anchorNodeId,
    int anchorDistance,
    int anchorSentinelType) {
    // The descriptor type is always EMPTY.
    super(diffId, diffType, ParentDiffDescriptorType.EMPTY);
    // All anchor fields are primitives, so NON_NULL never leaves them out of the JSON; the -1
    // fallback values are written as they are.
    this.anchorNodeId = anchorNodeId;
    this.anchorDistance = anchorDistance;
    this.anchorSentinelType = anchorSentinelType;
  }

  /**
   * Get the ID of the anchor. The anchor is a 
   * certain node about which there is a known 
   * position cued from. 
   * 
   * @return the anchorNodeId The anchor node ID.
   */
  public long getAnchorNodeId() {
    // -1 when no caret position was found for the empty element.
    return anchorNodeId;
  }

  /**
   * Get the distance to the anchor.
   * 
   * @return the anchorDistance The distance to the anchor.
   */
  public int getAnchorDistance() {
    return anchorDistance;
  }

  /**
   * Get the type of the sentinel where we are anchored.
   * 
   * @return the anchorSentinelType The type of the sentinel for the anchor
   * node.
   */
  public int getAnchorSentinelType() {
    return anchorSentinelType;
  }
}
