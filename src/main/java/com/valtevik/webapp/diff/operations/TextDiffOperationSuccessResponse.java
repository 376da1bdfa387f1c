/*
 * Success response for a text diff that carries the left and right text differences and passes
 * null as the parent class's fourth argument.
 */
package com.valtevik.webapp.diff.operations;

import com.valtevik.webapp.diff.operations.parentdescriptor.AllTextDifferences;

public class TextDiffOperationSuccessResponse extends ComputeDiffsOperation.DiffOperationSuccessResponse {

  public TextDiffOperationSuccessResponse(ComputeDiffsOperation.DiffResponseStatus status, AllTextDifferences leftDiffsDescriptors,
      AllTextDifferences rightDiffsDescriptors) {
    super(status, leftDiffsDescriptors, rightDiffsDescriptors, null);
  }
}
