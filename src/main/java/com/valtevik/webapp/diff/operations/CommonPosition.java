/*
 * Immutable pair of integer positions, one for side a and one for side b.
 */
package com.valtevik.webapp.diff.operations;

public class CommonPosition {
  private final int aPosition;

  private final int bPosition;

  public CommonPosition(int aPosition, int bPosition) {
    this.aPosition = aPosition;
    this.bPosition = bPosition;
  }

  @Override
  public String toString() {
    return "CommonPosition(" +
        "aPosition=" + getAPosition() +
        ", bPosition=" + getBPosition() +
        ")";
  }

  public int getAPosition() {
    return aPosition;
  }

  public int getBPosition() {
    return bPosition;
  }
}
