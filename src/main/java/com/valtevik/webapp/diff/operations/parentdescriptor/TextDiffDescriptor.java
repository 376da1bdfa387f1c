package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import ro.dalvetec.diff.api.DifferenceType;

/**
 * Describes a text-type highlight. This is a highlight that
 * displays part of the text difference (maybe an insertion/deletion).
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class TextDiffDescriptor {

  /**
   * The diff start offset.
   */
  private final int startOffset;

  /**
   * The diff end offset.
   */
  private final int endOffset;
  /**
   * The difference type, one of the values from {@link DifferenceType}
   */
  private final String diffType;

  /**
   * If it's a between lines difference the text is marked on the entire line.
   */ 
  private boolean isBetweenLines;

  /**
   * Constructor for text difference descriptor.
   * 
   * @param startOffset The start offset of the diff.
   * @param endOffset The end offset of the diff.
   * @param isBetweenLines isBetweenLines If it's a between lines difference the 
   * text is marked on the entire line.
   * @param diffType The diff type.
   */
  public TextDiffDescriptor(int startOffset, int endOffset, 
      boolean isBetweenLines,
      DifferenceType diffType) {
    // The offsets are stored as given, with no check that start is not after end.
    this.startOffset = startOffset;
    this.endOffset = endOffset;
    // Sent to JSON as "isBetweenLines" through the getter's JsonProperty. Without it Jackson would
    // drop the "is" and write "betweenLines".
    this.isBetweenLines = isBetweenLines;
    // Stores the string form of the type. A null type throws NullPointerException here.
    this.diffType = diffType.toString();
  }

  /**
   * @return The start offset of the diff.
   */
  public int getStartOffset() {
    return startOffset;
  }

  /**
   * @return The end offset of the diff.
   */
  public int getEndOffset() {
    return endOffset;
  }

  /**
   * If it's a between lines difference the text is marked on the entire line.
   * 
   * @return <code>true</code> if it's a between lines difference.
   */
  @JsonProperty("isBetweenLines")
  public boolean isBetweenLines() {
    return isBetweenLines;
  }
  
  /**
   * Get the difference type
   * 
   * @return The difference type, one of the values from {@link DifferenceType}.
   */
  public String getDiffType() {
    return diffType;
  }
}
