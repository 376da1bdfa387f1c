package com.valtevik.webapp.diff.operations;

/**
 * Diff operation response signaling that the diff model changed.
 *
 */
public class DiffOperationModelChangedResponse extends ComputeDiffsOperation.DiffOperationResponse {
  /**
   * Always true, so the JSON lets the client tell a stale document from a failure.
   */
  private final boolean isStaleDoc = true;
  
  public DiffOperationModelChangedResponse() {
    super(false);
  }
  
  public boolean isStaleDoc() {
    return isStaleDoc;
  }
}
