/*
 * Diff response carrying a message that explains why the diff could not be done; it always passes
 * false to the base response constructor.
 */
package com.valtevik.webapp.diff.operations;

/**
 * Response to a diff operation that failed.
 *
 */
public class DiffOperationFailureResponse extends ComputeDiffsOperation.DiffOperationResponse {
  private final String message;
  
  public DiffOperationFailureResponse(String message) {
    super(false);
    this.message = message;
  }
  
  public String getMessage() {
    return message;
  }
  
}
