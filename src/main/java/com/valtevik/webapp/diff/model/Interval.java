/*
 * Start/end offset range read by DiffIntervalImpl; withEnd supplies the re-ended interval for
 * DiffIntervalImpl.withEnd.
 */
package com.valtevik.webapp.diff.model;

import javax.swing.text.Position;

interface Interval {
  int getStartOffset();
  int getEndOffset();
  Interval withEnd(Position endPos);
}
