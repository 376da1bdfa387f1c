/* Stand-in of the host's merge API. */
package ro.dalvetec.diff.merge.api;

import ro.dalvetec.ecss.extensions.api.ContentInterval;

/**
 * A difference as a pair of intervals, one in each document.
 */
public interface IntervalsPair {

  /**
   * A side of the compare.
   */
  enum Side {
    /** The left document, into which differences are copied. */
    LEFT,
    /** The right document. */
    RIGHT
  }

  /**
   * @param side The side.
   * @return The interval on that side.
   */
  ContentInterval getInterval(Side side);
}
