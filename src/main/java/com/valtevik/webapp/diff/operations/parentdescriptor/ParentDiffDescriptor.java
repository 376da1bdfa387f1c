package com.valtevik.webapp.diff.operations.parentdescriptor;

/**
 * Base class for parent diff descriptions.
 *
 */
public abstract class ParentDiffDescriptor {
  
  private final String diffId;
  private final String diffType;
  /**
   * Holds the descriptor kind sent to clients, not text. diffType is the string form of the
   * interval type.
   */
  private final ParentDiffDescriptorType description;

  /**
   * Constructor.
   * 
   * @param diffId The ID of the diff.
   * @param diffType The difference type.
   * @param description The type of difference.
   */
  public ParentDiffDescriptor(
      String diffId, 
      String diffType,
      ParentDiffDescriptorType description){
    // Nothing is checked for null. A sentinel descriptor passes a null description for special
    // cases it does not map.
    this.diffId = diffId;
    this.diffType = diffType;
    this.description = description;
  }

  /**
   * @return The ID of the diff.
   */
  public String getDiffId() {
    return diffId;
  }

  /**
   * @return The type of the diff. 
   */
  public String getDiffType() {
    return diffType;
  }
  
  /**
   * Get the descriptor type of the diff.
   * 
   * @return The descriptor type.
   */
  public ParentDiffDescriptorType getDescription() {
    return description;
  }
}
