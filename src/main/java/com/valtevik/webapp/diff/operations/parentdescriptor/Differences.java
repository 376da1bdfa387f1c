package com.valtevik.webapp.diff.operations.parentdescriptor;

import java.util.List;

/**
 * The differences that we send to the clients.
 *
 */
public interface Differences {

  /**
   * Get the parent diff descriptors.
   * 
   * @return The parent diff descriptors.
   */
  List<? extends ParentDiffDescriptor> getParentDiffs();
  
  /**
   * Get the secondary diff descriptors.
   * 
   * @return The secondary diff descriptors.
   */
  List<String> getSecondLevelDiffIds();

  /**
   * 
   * @return <code>true</code> if it is empty.
   */
  boolean isEmpty();
}
