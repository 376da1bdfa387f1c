package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Loose inline letters.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class InlinesParentDiffDescriptor extends ParentDiffDescriptor {

  
  /**
   * Constructor.
   * 
   * @param diffId The ID of the diff.
   * @param diffType The diff type.
   */
  public InlinesParentDiffDescriptor(
      String diffId, String diffType) {
    // Carries only the id and type, with the descriptor type fixed to INLINES.
    super(diffId, diffType, ParentDiffDescriptorType.INLINES);
  }

}
