package com.valtevik.webapp.diff.operations.descriptors;

/**
 * Base class of the descriptions of a difference. The client tells them apart by their type.
 * 
 */
public abstract class DifferenceDescriptor {

  /**
   * The type of the description.
   */
  private final DifferenceDescriptorType type;

  /**
   * Constructor.
   * 
   * @param type The type of the description.
   */
  public DifferenceDescriptor(DifferenceDescriptorType type) {
    this.type = type;
  }

  /**
   * @return The type of the description.
   */
  public DifferenceDescriptorType getType() {
    return type;
  }
}
