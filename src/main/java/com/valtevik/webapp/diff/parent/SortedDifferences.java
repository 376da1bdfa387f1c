package com.valtevik.webapp.diff.parent;

import com.google.common.annotations.VisibleForTesting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;

/**
 * Algorithms manipulating the flat differences.
 *
 */
public class SortedDifferences {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(SortedDifferences.class);

  /** 
   * Flat diffs as reported by the two-way diff algorithm.
   */
  private List<Difference> reportedDiffs;

  /** 
   * Flat diffs taking into account the diffs reported by the two-way diff algorithm and the diffs from #reference nodes.
   */ 
  private List<Difference> actualDiffs;

  /**
   * A synthetic diff that spans a whole reference node on each side. It has no DifferenceType and
   * reports null.
   */
  private final class RefNodeDiff implements Difference {
    private AuthorNode left;
    private AuthorNode right;

    public RefNodeDiff(AuthorNode left, AuthorNode right) {
      this.left = left;
      this.right = right;
    }

    @Override
    public DifferenceType getType() {
      return null;
    }

    @Override
    public int getRightIntervalStart() {
      return right.getStartOffset();
    }

    @Override
    public int getRightIntervalEnd() {
      return right.getEndOffset();
    }

    @Override
    public int getLeftIntervalStart() {
      return left.getStartOffset();
    }

    @Override
    public int getLeftIntervalEnd() {
      return left.getEndOffset();
    }

    /**
     * Only a length difference in offsets makes this diff worth adding.
     */
    public boolean hasSameLength() {
      return left.getEndOffset()-left.getStartOffset() == right.getEndOffset()-right.getStartOffset();
    }
  }

  public SortedDifferences(List<Difference> diffs) {
    // Both fields share the caller's list until the first reference diff is added, and
    // addRefNodeDiffIfNeeded copies it at that point.
    reportedDiffs = diffs;
    actualDiffs = diffs;
  }

  /**
   * Adds fake diffs for the reference nodes from the left document.
   * 
   * <ul>
   * <li>a reference node already fully covered by the closest preceding diff is skipped</li>
   * <li>otherwise, its start offset is projected to the right document relative to the end of the closest preceding diff</li>
   * <li>if a reference node is found at that offset in the right document, a fake diff is added only if its length
   * differs from the length of the left reference node</li>
   * </ul>
   * 
   * @param left The left document.
   * @param right The right document.
   */
  public void addDifferencesFromReferenceNodes(AuthorAccess left, AuthorAccess right) {
    List<AuthorNode> refs = new ArrayList<>();
    collectReferences(left.getDocumentController().getAuthorDocumentNode(), refs);

    for (AuthorNode ref : refs) {
      int rightMostDiffLessThan = rightMostDiffLessThan(ref.getStartOffset(), true);
      // Skip a reference node that the closest preceding diff already covers up to the node's end
      // on the left.
      if (rightMostDiffLessThan == -1
          || actualDiffs.get(rightMostDiffLessThan).getLeftIntervalEnd() < ref.getEndOffset()) {
        int rightStart = ref.getStartOffset();
        if (rightMostDiffLessThan != -1) {
          Difference difference = actualDiffs.get(rightMostDiffLessThan);
          // Shift by the offset delta after the preceding diff. For example, left end 40, right
          // end 46 and reference start 50 give a right start of 56.
          rightStart = difference.getRightIntervalEnd() + ref.getStartOffset() - difference.getLeftIntervalEnd();
        }
        try {
          AuthorDocumentController rightController = right.getDocumentController();
          OffsetInformation offsetInformation = rightController.getContentInformationAtOffset(rightStart);
          AuthorNode correspondingRefNode = offsetInformation.getNodeForMarkerOffset();
          // Node type 7: reference node.
          if (correspondingRefNode != null && correspondingRefNode.getType() == 7) {
            RefNodeDiff refNodeDiff = new RefNodeDiff(ref, correspondingRefNode);
            addRefNodeDiffIfNeeded(refNodeDiff);
          }
        } catch (BadLocationException e) {
          // A failed lookup skips only this reference node and is logged at debug level.
          log.debug("Error when generating diffs for #reference nodes.", e);
        }
      }
    }
  }

  private void addRefNodeDiffIfNeeded(RefNodeDiff refNodeDiff) {
    if (!refNodeDiff.hasSameLength()) {
      // Copy on the first add so the caller's list and reportedDiffs stay unchanged.
      if (actualDiffs == reportedDiffs) {
        actualDiffs = new ArrayList<>(reportedDiffs);
      }
      actualDiffs.add(refNodeDiff);
      // Re-sort after each add, because rightMostDiffLessThan requires ascending start offsets.
      Collections.sort(actualDiffs, (Difference d1, Difference d2) -> d1.getLeftIntervalStart() - d2.getLeftIntervalStart());
    }
  }

  private void collectReferences(AuthorNode node, List<AuthorNode> references) {
    // Node type 7: reference node.
    if (node.getType() == 7) {
      // The children of a reference node are not searched.
      references.add(node);
    } else if (node instanceof AuthorParentNode) {
      List<AuthorNode> children = ((AuthorParentNode) node).getContentNodes();
      for (AuthorNode child : children) {
        collectReferences(child, references);
      }
    }
  }

  /**
   * Computes the length projection from offsets in the right document to the left document.
   * 
   * @param startIndex Start offset in the right document
   * @param endIndex End offset in the right document
   * 
   * @return The length projected from the initial one in the left document
   */
  public int getProjectedLengthOnLeft(int startIndex, int endIndex) {
    List<Difference> rangesBetweenRight = getRangesBetween(startIndex, endIndex, false);
    // A right range of 10..30 containing one diff that is 5 long on the right and 2 on the left
    // projects to 20 - 5 + 2 = 17.
    return (endIndex - startIndex) - getTotalLengthRight(rangesBetweenRight) + getTotalLengthLeft(rangesBetweenRight);
  }


  /**
   * Computes the length projection from offsets in the left document to the right document.
   * 
   * @param startIndex Start offset in the left document
   * @param endIndex End offset in the left document
   * 
   * @return The length projected from the initial one in the right document
   */
  public int getProjectedLengthOnRight(int startIndex, int endIndex) {
    List<Difference> rangesBetween = getRangesBetween(startIndex, endIndex, true);
    return (endIndex - startIndex) - getTotalLengthLeft(rangesBetween) + getTotalLengthRight(rangesBetween);
  }

  private int getTotalLengthLeft(List<Difference> diffs) {
    int ret = 0;
    for (Difference diff : diffs) {
      ret += diff.getLeftIntervalEnd() - diff.getLeftIntervalStart();
    }
    return ret;
  }

  private int getTotalLengthRight(List<Difference> diffs) {
    int ret = 0;
    for (Difference diff : diffs) {
      ret += diff.getRightIntervalEnd() - diff.getRightIntervalStart();
    }
    return ret;
  }

  @VisibleForTesting
  List<Difference> getRangesBetween(int startIndex, int endIndex, boolean leftEditor) {
    int startRightmost = rightMostDiffLessThan(startIndex, leftEditor);
    int endRightmost = rightMostDiffLessThan(endIndex, leftEditor);

    // The candidates are the diffs that start in [startIndex, endIndex). A zero-length diff
    // sitting exactly at startIndex is left out, and only the first such diff is checked.
    if (startRightmost < endRightmost) {
      Difference diff = actualDiffs.get(startRightmost + 1);
      if (isEmptyAtOffset(leftEditor, diff, startIndex)) {
        startRightmost ++;
      }
    }

    // subList returns a view of actualDiffs, which becomes invalid if actualDiffs is later
    // structurally changed.
    List<Difference> rangesBetweenRight = actualDiffs.subList(startRightmost + 1, endRightmost + 1);
    return rangesBetweenRight;
  }

  private boolean isEmptyAtOffset(boolean leftEditor, Difference diff, int startIndex) {
    if (leftEditor) {
      return diff.getLeftIntervalStart() == diff.getLeftIntervalEnd()
          && diff.getLeftIntervalStart() == startIndex;
    } else {
      return diff.getRightIntervalStart() == diff.getRightIntervalEnd()
          && diff.getRightIntervalStart() == startIndex;
    }
  }

  /**
   * Binary search for the index of the last diff starting before the given offset.
   * 
   * @return The index, or -1 if there is no such diff.
   */
  private int rightMostDiffLessThan(int offset, boolean leftOffsets) {
    int minIndex = 0;
    int maxIndex = actualDiffs.size();

    while (minIndex < maxIndex) {
      int current = (minIndex + maxIndex) / 2;
      Difference diff = actualDiffs.get(current);
      int pos = leftOffsets ? diff.getLeftIntervalStart() : diff.getRightIntervalStart();
      // With >=, the loop ends at the first diff starting at or after offset. The result is the
      // index before it, or -1 for an empty list or when no diff starts before offset.
      if (pos >= offset) {
        maxIndex = current;
      } else {
        minIndex = current + 1;
      }      
    }

    return minIndex - 1;
  }

  public List<Difference> getDiffs() {
    // This returns the reported diffs only. The reference-node diffs stay internal to the
    // projections.
    return reportedDiffs;
  }
}
