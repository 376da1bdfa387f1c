/*
 * Interval whose edges are Swing Position objects created by the document controller, so the
 * offsets it returns are the current ones after insertions and deletions.
 */
package com.valtevik.webapp.diff.model;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Interval capable of updating its start and end edsges upon
 * document insertion/deletion. Based on Javax.swing Position utilities
 */
public class StickyInterval implements Interval {
  private Position start;
  private Position end;

  public StickyInterval(AuthorDocumentModel model, int start, int end) {
    try {
      this.start = model.getAuthorDocumentController().createPositionInContent(start);
      this.end = model.getAuthorDocumentController().createPositionInContent(end);
    } catch (BadLocationException e) {
      // An offset outside the document fails here, wrapped as an IllegalArgumentException.
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * Reuses existing Position objects instead of creating new ones in the document.
   */
  private StickyInterval(
      Position start,
      Position end) {
    this.start = start;
    this.end = end;
  }

  @Override
  public int getStartOffset() {
    return start.getOffset();
  }

  @Override
  public int getEndOffset() {
    return end.getOffset();
  }

  @Override
  public Interval withEnd(Position pos) {
    // The new interval shares this start Position, so both keep tracking the same start edge.
    return new StickyInterval(start, pos);
  }

  @Override
  public String toString() {
    return "Sticky[" + start + "," + end + ")";
  }

}
