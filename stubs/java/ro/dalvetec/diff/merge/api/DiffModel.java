/* Stand-in of the host's merge API. */
package ro.dalvetec.diff.merge.api;

import java.util.List;

/**
 * The differences through which a merge calls back.
 */
public interface DiffModel {

  /**
   * @return All the differences.
   */
  List<IntervalsPair> getAllDiffs();

  /**
   * @param toRemove The differences to remove.
   */
  void removeDiffs(List<IntervalsPair> toRemove);

  /**
   * Moves the end of one side of a difference.
   *
   * @param pair The difference.
   * @param side The side.
   * @param endOffset The new end offset.
   */
  void setEndPosition(IntervalsPair pair, IntervalsPair.Side side, int endOffset);
}
