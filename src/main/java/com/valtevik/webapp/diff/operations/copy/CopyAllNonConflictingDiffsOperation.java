package com.valtevik.webapp.diff.operations.copy;

import com.valtevik.webapp.diff.model.DiffIntervalsPair;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation for applying all non-conflicting diffs to the right doc.
 * 
 *
 */
@WebappRestSafe
public class CopyAllNonConflictingDiffsOperation extends CopyMultipleDiffsOperation {

  /**
   * Selects only RIGHT_CHANGED diffs and leaves every other difference type uncopied.
   */
  @Override
  protected boolean shouldCopyChange(DiffIntervalsPair diffPair) {
    // Only changes on the right side are copied.
    return diffPair.getType() == DifferenceType.RIGHT_CHANGED;
  }
}
