/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.api;

/**
 * A difference between a left and a right content: two intervals, end exclusive.
 */
public interface Difference {

  /**
   * @return The type of the difference, relative to the base.
   */
  DifferenceType getType();

  /**
   * @return The start offset of the left interval.
   */
  int getLeftIntervalStart();

  /**
   * @return The end offset of the left interval, exclusive.
   */
  int getLeftIntervalEnd();

  /**
   * @return The start offset of the right interval.
   */
  int getRightIntervalStart();

  /**
   * @return The end offset of the right interval, exclusive.
   */
  int getRightIntervalEnd();
}
