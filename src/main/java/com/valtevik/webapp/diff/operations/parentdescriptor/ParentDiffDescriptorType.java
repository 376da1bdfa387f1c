package com.valtevik.webapp.diff.operations.parentdescriptor;

/**
 * Parent difference descriptor type.
 *
 */
public enum ParentDiffDescriptorType {

  /**
   * Element insertion or deletion.
   */
  BLOCK,

  /**
   * Insertion or deletion of inline content.
   */
  INLINES,
  
  /**
   * We have insertion or deletion of
   * an empty element.
   */
  EMPTY,
  
  /**
   * We can't yet describe this difference type.
   */
  UNKNOWN, 
  
  /**
   * Changes in a start marker.
   */
  START_CHANGE, 
 
  /**
   * Changes in an end marker.
   */
  END_CHANGE, 
  
  /**
   * Element added at the start of an element.
   */
  START_ADDED, 
  
  /**
   * Element added at the end of an element.
   */
  END_ADDED, 
  
  /**
   * Describe parent diffs that refer to text.
   */
  TEXT
}
