package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff.SpecialCaseParentDiffType;

/**
 * Parent diff that cues on a certain sentinel.
 *
 */
public class SentinelParentDiffDescriptor extends ParentDiffDescriptor {
  
  /**
   * The node to which these special-case 
   * changes refer to.
   */
  private final Long nodeId;


  /**
   * Constructor.
   * 
   * @param diffId The ID of the diff.
   * @param diffType The type of the diff.
   * @param nodeId The ID of the matching node.
   * @param specialCase The special case difference.
   */
  public SentinelParentDiffDescriptor(String diffId, String diffType, Long nodeId,
      SpecialCaseParentDiffType specialCase) {
    // The mapping is static because the super call must come first and cannot use instance state.
    super(diffId, diffType, getParentDiffType(specialCase));
    // Callers here always pass an id already checked as non-null.
    this.nodeId = nodeId;
  }

  /**
   * Based on a special case find the 
   * appropriate type. 
   * 
   * @param specialCase The special case.
   * 
   * @return The matching type.
   */
  private static ParentDiffDescriptorType getParentDiffType(
      SpecialCaseParentDiffType specialCase) {
    // A null special case throws NullPointerException in the switch. Values not listed leave the
    // type null.
    ParentDiffDescriptorType type = null;
    switch (specialCase) {
      case START_SENTINEL_CHANGE:
        type = ParentDiffDescriptorType.START_CHANGE;
        break;
      case END_SENTINEL_CHANGE:
        type =  ParentDiffDescriptorType.END_CHANGE;
        break;
      case START_SENTINEL_ADDED:
        type =  ParentDiffDescriptorType.START_ADDED;
        break;
      case END_SENTINEL_ADDED:
        type =  ParentDiffDescriptorType.END_ADDED;
        break;
      case INLINE_CONTENT_BOTH:
        type =  ParentDiffDescriptorType.INLINES;
        break;
      case INLINE_CONTENT_LEFT:
        type =  ParentDiffDescriptorType.INLINES;
        break;
      case INLINE_CONTENT_RIGHT:
        type =  ParentDiffDescriptorType.INLINES;
        break;
      default:
        break;
    
    }
    return type;
  }

  /**
   * Get the ID of the node that encompasses this change
   * 
   * @return the nodeId A valid node ID.
   */
  public Long getNodeId() {
    return nodeId;
  }
}
