package com.valtevik.webapp.diff.operations.parentdescriptor;

/**
 * Unknown difference.
 *
 */
public class UnknownParentDiffDescriptor extends ParentDiffDescriptor {

  /**
   * Constructor.
   * 
   * @param diffId The ID of the diff.
   * @param diffType The type of the diff.
   */
  public UnknownParentDiffDescriptor(String diffId, String diffType) {
    // Used as the fallback whenever no better descriptor can be built. It carries only the id and
    // type.
    super(diffId, diffType, ParentDiffDescriptorType.UNKNOWN);
  }
  
}
