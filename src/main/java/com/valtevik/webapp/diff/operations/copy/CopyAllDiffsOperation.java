package com.valtevik.webapp.diff.operations.copy;

import com.valtevik.webapp.diff.model.DiffIntervalsPair;

import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation for applying all diffs to the right doc.
 * 
 *
 */
@WebappRestSafe
public class CopyAllDiffsOperation extends CopyMultipleDiffsOperation {

  /**
   * Selects every diff; the base class still skips those already merged.
   */
  @Override
  protected boolean shouldCopyChange(DiffIntervalsPair diffPair) {
    // We copy all changes
    return true;
  }

}
