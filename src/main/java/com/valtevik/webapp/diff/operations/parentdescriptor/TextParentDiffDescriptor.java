package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Parent diff in a text document.
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TextParentDiffDescriptor extends ParentDiffDescriptor {

  /**
   * The start offset of the difference.
   */
  private final int startOffset;

  /**
   * The end offset of the difference.
   */
  private final int endOffset;

  /**
   * If it's a between lines difference the text is marked on the entire line.
   */
  private boolean isBetweenLines;

  /**
   * Constructor
   * 
   * @param diffId The diff ID.
   * @param diffType The diff type.
   * @param startOffset The start offset of the difference.
   * @param endOffset The end offset of the difference.
   * @param isBetweenLines This difference refers to an empty line or a full line that is 
   * inserted between consecutive lines of text. <code>true</code> when we have such a case.
   */
  public TextParentDiffDescriptor(
    String diffId, 
    String diffType,
    int startOffset, 
    int endOffset, 
    boolean isBetweenLines) {
    // The descriptor type is always TEXT, whatever the diff type is.
    super(diffId, diffType, ParentDiffDescriptorType.TEXT);
    // The offsets are stored as given, with no check that start is not after end.
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    // The getter's JsonProperty keeps the JSON name "isBetweenLines", not "betweenLines".
    this.isBetweenLines = isBetweenLines;
  }

  /**
   * Get the document offset of the parent diff start.
   * 
   * @return The parent diff start.
   */
  public int getStartOffset() {
    return startOffset;
  }

  /**
   * Get the document offset of the parent diff end.
   * 
   * @return The parent diff end.
   */
  public int getEndOffset() {
    return endOffset;
  }

  /**
   * If it's a between lines difference the text is marked on the entire line.
   * 
   * @return <code>true</code> when the difference refers to an entire line.
   */
  @JsonProperty("isBetweenLines")
  public boolean isBetweenLines() {
    return isBetweenLines;
  }
}
