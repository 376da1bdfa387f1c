/*
 * Links a comment difference to the comment marker ids on each side, with -1 for a missing side.
 */
package com.valtevik.webapp.diff.operations.descriptors;

public class ReviewCommentDifferenceDescriptor extends DifferenceDescriptor {

  public long leftMarkerId; // -1 if missing on the left
  public long rightMarkerId; // -1 if missing on the right

  public ReviewCommentDifferenceDescriptor(long leftMarkerId, long rightMarkerId, DifferenceDescriptorType type) {
    super(type);
    this.leftMarkerId = leftMarkerId;
    this.rightMarkerId = rightMarkerId;
  }

  @Override
  public String toString() {
    // The descriptor type is left out of this text.
    return "ReviewCommentDifferenceDescriptor(" +
           "leftMarkerId=" + leftMarkerId +
           ", rightMarkerId=" + rightMarkerId +
           ')';
  }
}
