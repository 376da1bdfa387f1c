package com.valtevik.webapp.diff.parent;

import com.valtevik.webapp.diff.parent.diffs.BlockParentDiff;
import com.valtevik.webapp.diff.parent.diffs.ParentDiff;
import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff;
import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff.SpecialCaseParentDiffType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.basic.util.SortedList;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceParent;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Groups the diffs detected between the left and the right document
 * under parent diffs. A parent diff may contain one or several diffs.
 *
 */
public class ParentDiffsProvider {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(ParentDiffsProvider.class);
  /**
   * The document from left.
   */
  private AuthorDocumentModel leftDoc;
  /**
   * The document from right.
   */
  private AuthorDocumentModel rightDoc;
  /**
   * The sorted differences between the two documents.
   */
  private SortedDifferences diffs;

  /**
   * Comparator to sort the diffs using their offsets ascending.
   */
  public static final Comparator<Difference> DIFF_COMPARATOR = (Difference diff1, Difference diff2) -> {
    int firstStart = diff1.getLeftIntervalStart();
    int firstEnd = diff1.getLeftIntervalEnd();
    int secondStart = diff2.getLeftIntervalStart();
    int secondEnd = diff2.getLeftIntervalEnd();
    int result;
    // Distinct diffs never compare as 0, so a sorted list keeps both of two diffs with identical
    // left intervals. Only left offsets are compared.
    if (diff1 == diff2) {
      result = 0;
    } else if (firstStart == secondStart) {
      result = firstEnd > secondEnd ? 1 : -1;
    } else {
      result = firstStart > secondStart ? 1 : -1;
    }
    return result;
  };

  /**
   * Constructor.
   * 
   * @param leftDoc Left document.
   * @param rightDoc Right document.
   * @param diffs Collection of difference
   */
  public ParentDiffsProvider(AuthorDocumentModel leftDoc, AuthorDocumentModel rightDoc, List<Difference> diffs) {
    this.leftDoc = leftDoc;
    this.rightDoc = rightDoc;
    this.diffs = new SortedDifferences(diffs);
    // Reference-node diffs go only into the projection data. getDiffs() still returns the reported
    // diffs, so the loop below never sees them.
    this.diffs.addDifferencesFromReferenceNodes(leftDoc.getAuthorAccess(), rightDoc.getAuthorAccess());
  }

  /**
   * Projects the detected flat diffs to parent diffs.
   * 
   * @return The parent diffs shared between the left and the right.
   */
  public List<ParentDiff> getParentDiffs() {
    List<ParentDiff> parents = new SortedList<>(DIFF_COMPARATOR);
    SpecialCaseParentDiffDetector specialCaseDetector = new SpecialCaseParentDiffDetector(leftDoc, rightDoc);
    Map<Integer, SpecialCaseParentDiff> mapStartOffToStartSentChangeDiff = new HashMap<>();

    for (Difference diff : diffs.getDiffs()) {
      // Only non-merged DiffEntry instances get a parent. Any other Difference is skipped.
      if (diff instanceof DiffEntry && !((DiffEntry) diff).isMerged()) {
        try {
          // A location error on one diff is logged, and the loop goes on with the remaining diffs.
          detectParentForDiffEntry(diff, parents, specialCaseDetector, mapStartOffToStartSentChangeDiff);
        } catch (BadLocationException e) {
          log.error(e.getMessage(), e);
        }
      }
    }

    // Merging runs after every diff has a parent, because inclusion between parents is only known
    // once all of them exist.
    mergeParentDiffs(parents);

    for (DifferenceParent differenceParent : parents) {
      // Children are added in detection and merge order, so sort them by left start and then by
      // left end.
      differenceParent.getChildren().sort((o1, o2) -> {
        int result = o1.getLeftIntervalStart() - o2.getLeftIntervalStart();
        if (result == 0) {
          result = o1.getLeftIntervalEnd() - o2.getLeftIntervalEnd();
        }
        return result;
      });
    }

    return parents;
  }

  /**
   * Checks if two parents that are included (one included into the other)
   * can be merged. If so, it puts the diffs from the included one into the
   * other one. 
   * 
   * @param parents Detected parents.
   */
  private void mergeParentDiffs(List<ParentDiff> parents) {
    // With fewer than two parents there is nothing to merge.
    if (parents.size() < 2) {
      return;
    }

    ListIterator<ParentDiff> iterator = parents.listIterator();
    ParentDiff lastParent = null;
    while (iterator.hasNext()) {
      ParentDiff currentParent = iterator.next();
      // Only adjacent parents are compared, in a single pass. When the earlier one includes the
      // current one, the current one is removed and lastParent stays the same.
      if (lastParent != null && lastParent.includes(currentParent)) {
        List<Difference> children = currentParent.getChildren();
        for (Difference child : children) {
          lastParent.addChildDiff(child);
        }
        iterator.remove();
      } else if (lastParent != null && currentParent.includes(lastParent)) {
        List<Difference> children = lastParent.getChildren();
        for (Difference child : children) {
          currentParent.addChildDiff(child);
        }
        // After next() the cursor is past currentParent. Two previous() calls land on lastParent,
        // remove() deletes it, and next() steps back over currentParent so iteration continues
        // after it.
        iterator.previous();
        iterator.previous();
        iterator.remove();
        iterator.next();
        lastParent = currentParent;
      } else {
        lastParent = currentParent;
      }
    }
  }

  /**
   * Merges an end sentinel change with the previously remembered start sentinel change
   * of the same node, so that both are represented as one block parent diff.
   * 
   * @return <code>true</code> if the end sentinel change was merged.
   */
  private boolean mergeStartAndEndSentinelChange(Map<Integer, SpecialCaseParentDiff> mapStartOffToStartSentChangeDiff,
      Difference endSentinelDiff, List<ParentDiff> parents) {
    boolean added = false;
    if (!mapStartOffToStartSentChangeDiff.isEmpty()) {
      int startSentinelOffset = -1;
      try {
        // A non-empty left interval means the sentinel exists on the left. Otherwise the change is
        // empty on the left and the node is looked up on the right. This matches the key choice in
        // mapStartSentinelChange.
        if (endSentinelDiff.getLeftIntervalStart() != endSentinelDiff.getLeftIntervalEnd()) {
          int endSentinelOffset = endSentinelDiff.getLeftIntervalStart();
          AuthorNode node = leftDoc.getAuthorDocumentController().getNodeAtOffset(endSentinelOffset);
          startSentinelOffset = node.getStartOffset();
        } else {
          int endSentinelOffset = endSentinelDiff.getRightIntervalStart();
          AuthorNode node = rightDoc.getAuthorDocumentController().getNodeAtOffset(endSentinelOffset);
          startSentinelOffset = node.getStartOffset();
        }
      } catch (BadLocationException e) {
        log.error(e.getMessage(), e);
      }

      // Still -1 when the node lookup threw. Then nothing is merged and the caller adds a separate
      // special parent.
      if (startSentinelOffset != -1) {
        SpecialCaseParentDiff toMergeWith = mapStartOffToStartSentChangeDiff.get(startSentinelOffset);
        if (toMergeWith != null) {
          // The start-sentinel parent is replaced by one block parent built from its first child.
          // The end-sentinel diff is added as a second child.
          parents.remove(toMergeWith);
          Difference startChild = toMergeWith.getChildren().get(0);
          BlockParentDiff newBlockParentDiff = new BlockParentDiff(leftDoc, rightDoc, startChild, diffs);
          newBlockParentDiff.addChildDiff(endSentinelDiff);
          parents.add(newBlockParentDiff);
          added = true;
        }
      }
    }

    return added;
  }

  /**
   * Remembers the start sentinel change by its sentinel offset, so that a later
   * end sentinel change of the same node can be merged with it into one parent.
   */
  private void mapStartSentinelChange(SpecialCaseParentDiff startSentinelChange,
      Map<Integer, SpecialCaseParentDiff> mapStartOffToStartSentChangeDiff) {
    int sentinelOffset = -1;
    // The key is the start of the side where the change is non-empty.
    // mergeStartAndEndSentinelChange later looks it up by the start offset of the node at the end
    // sentinel.
    if (startSentinelChange.getLeftIntervalStart() != startSentinelChange.getLeftIntervalEnd()) {
      sentinelOffset = startSentinelChange.getLeftIntervalStart();
    } else {
      sentinelOffset = startSentinelChange.getRightIntervalStart();
    }
    mapStartOffToStartSentChangeDiff.put(sentinelOffset, startSentinelChange);
  }

  /**
   * Detect parent for provided diff.
   * 
   * @param diff Diff to detect the parent for
   * @param parents List of parents to add the new parent to, if it was detected
   * @param specialCaseDetector A special case detector
   * @param mapStartOffToStartSentChangeDiff Map of start sentinel changes
   * 
   * @throws BadLocationException
   */
  private void detectParentForDiffEntry(Difference diff, List<ParentDiff> parents,
      SpecialCaseParentDiffDetector specialCaseDetector,
      Map<Integer, SpecialCaseParentDiff> mapStartOffToStartSentChangeDiff) throws BadLocationException {
    // Only the most recent parent is tried. This relies on diffs arriving in ascending order.
    ParentDiff existingParent = getParentMatchingDiff(diff, parents);
    if (existingParent != null) {
      existingParent.addChildDiff(diff);
    } else {
      // Null means the diff is not a special case, so it gets a plain block parent.
      SpecialCaseParentDiffType specialCaseType = specialCaseDetector.getSpecialCaseParentType(diff);
      if (specialCaseType != null) {
        addSpecialCaseParentDiff(diff, parents, mapStartOffToStartSentChangeDiff, specialCaseType);
      } else {
        parents.add(new BlockParentDiff(leftDoc, rightDoc, diff, diffs));
      }
    }
  }

  /**
   * Add a special case parent diff 
   */
  private void addSpecialCaseParentDiff(Difference diff, List<ParentDiff> parents,
      Map<Integer, SpecialCaseParentDiff> mapStartOffToStartSentChangeDiff,
      SpecialCaseParentDiffType specialCaseType) {
    boolean specialParentDiffAdded = false;
   
    if (specialCaseType == SpecialCaseParentDiffType.END_SENTINEL_CHANGE
        || specialCaseType == SpecialCaseParentDiffType.END_SENTINEL_ADDED) {
        // An end sentinel with no remembered matching start falls through and gets its own special
        // parent.
        specialParentDiffAdded = mergeStartAndEndSentinelChange(mapStartOffToStartSentChangeDiff, diff, parents);
    }
    
    if(!specialParentDiffAdded) {
      // Add a special parent diff 
      SpecialCaseParentDiff newParent = new SpecialCaseParentDiff(leftDoc, rightDoc, diff, specialCaseType);
      parents.add(newParent);

      if (specialCaseType == SpecialCaseParentDiffType.START_SENTINEL_CHANGE
          || specialCaseType == SpecialCaseParentDiffType.START_SENTINEL_ADDED) {
        // Remember the start sentinel so that a later end sentinel change can be merged with it.
        mapStartSentinelChange(newParent, mapStartOffToStartSentChangeDiff);
      }
    }
  }

  /**
   * Returns the last detected parent diff if it includes the provided diff.
   * 
   * @param diff Difference to detect the parent for.
   * @param parents The already detected parents.
   * @return The parent diff or <code>null</code>
   */
  private ParentDiff getParentMatchingDiff(Difference diff, List<ParentDiff> parents) {
    ParentDiff mergingParent = null;
    if (!parents.isEmpty()) {
      // The last element is the highest one under DIFF_COMPARATOR.
      ParentDiff parentDiff = parents.get(parents.size() - 1);
      if (parentDiff.includes(diff)) {
        mergingParent = parentDiff;
      }
    }
    return mergingParent;
  }
}
