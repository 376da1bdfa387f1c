/*
 * Kinds of difference: content change, per-side three-way comment additions, removals, changes and
 * conflicts, and two-way comment placement.
 */
package com.valtevik.webapp.diff.operations.descriptors;

/**
 * Difference descriptor types.
 * 
 */
public enum DifferenceDescriptorType {
  CONTENT_CHANGE,
  LEFT_COMMENT_ADDED,
  LEFT_COMMENT_REMOVED,
  LEFT_COMMENT_CHANGED,
  RIGHT_COMMENT_ADDED,
  RIGHT_COMMENT_REMOVED,
  RIGHT_COMMENT_CHANGED,
  COMMENT_CONFLICT,
  COMMENT_ON_RIGHT, COMMENT_ON_LEFT, COMMENTS_DIFFER
}
