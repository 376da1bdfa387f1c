package com.valtevik.webapp.diff.model;

import javax.swing.text.Position;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.ContentInterval;

/**
 * Interval <-> diff info.
 */
public interface DiffInterval extends Comparable<DiffInterval>{
  
  /**
   * @return The start offset of the interval.
   */
  public int getStart();
  
  /**
   * @return The end offset of the interval.
   */
  public int getEnd();
  
  /**
   * @return The interval as a content interval.
   */
  public ContentInterval asContentInterval();
  
  /**
   * @return The parent type.
   */
  public DifferenceType getType();
  
  /**
   * @return The id of the diff.
   */
  public String getId();
  
  
  /**
   * Returns an interval that keeps this id and type but ends at the given position. The
   * implementation builds a new object instead of modifying this one.
   */
  DiffInterval withEnd(Position end);
  
  /**
   * @return Get the parent Id
   */
  public String getParentId(); 
}
