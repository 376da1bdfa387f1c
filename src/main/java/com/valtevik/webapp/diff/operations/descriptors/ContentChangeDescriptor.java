package com.valtevik.webapp.diff.operations.descriptors;

/**
 * Description of the difference between the content of two areas.
 * 
 */
public class ContentChangeDescriptor extends DifferenceDescriptor {

  /**
   * Constructor.
   */
  public ContentChangeDescriptor() {
    // Carries only its type; at most one is added per difference.
    super(DifferenceDescriptorType.CONTENT_CHANGE);
  }
}
