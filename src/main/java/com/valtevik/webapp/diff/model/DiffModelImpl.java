package com.valtevik.webapp.diff.model;

import com.valtevik.webapp.diff.operations.DiffHighlightsManager;
import com.valtevik.webapp.diff.operations.descriptors.DifferenceDescriptor;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import ro.dalvetec.diff.merge.api.DiffModel;
import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Provides contextual information for each interval, to be used later for diff processing operations that needs info about 
 * differences.
 */
public class DiffModelImpl implements DiffModel {

  /**
   * The diffs entries.
   */
  private List<ParentDiffIntervalsPair> intervalsPairs;
  
  /**
   * The set of eliminated diff IDs.
   */
  private Set<String> removedDiffIds = new HashSet<>();
  
  /**
   * The document model (associated with the left side) wich was compared.
   */
  private AuthorDocumentModel docModel;
  
  /**
   * The documet model timestamp of changes.
   */
  private long docTimestamp;
  
  /**
   * The differences descriptors from left to right. 
   * The parent diff id is the first level of map and the diff entry id will be the second level.
   */
  private Map<String, Map<String, List<DifferenceDescriptor>>> differencesDescriptors;
  
  /**
   * Constructor.
   * 
   * @param intervalsPairs  The diffs entries.
   * @param docModel  The document model.
   * @param documentTimestamp The timestamp.
   * @param differencesDescriptors  The differenct descriptors for each diff.
   */
  DiffModelImpl(
      List<ParentDiffIntervalsPair> intervalsPairs, 
      AuthorDocumentModel docModel, 
      long documentTimestamp,
      Map<String, Map<String, List<DifferenceDescriptor>>> differencesDescriptors) {
    this.intervalsPairs = intervalsPairs;
    this.docModel = docModel;
    this.docTimestamp = documentTimestamp;
    this.differencesDescriptors = differencesDescriptors;
  }

  /**
   * Flattens the children of all parents in model order, without the parent-level pairs. A new
   * list is built on each call.
   */
  public List<IntervalsPair> getAllDiffs() {
    List<IntervalsPair> toReturn = new ArrayList<>();
    
    for (ParentDiffIntervalsPair intervalsPair : intervalsPairs) {
      toReturn.addAll(intervalsPair.getChildrenPairs());
    }
    
    return toReturn;
  }

  /**
   * Parents left with no children are dropped. Every element of toRemove must be a
   * DiffIntervalsPair, or the cast fails. Their ids are recorded even if no parent held them.
   */
  public void removeDiffs(List<IntervalsPair> toRemove) {
    for (ParentDiffIntervalsPair intervalsPair : intervalsPairs) {
      intervalsPair.removeChildrenPairs(toRemove);
    }
    
    intervalsPairs.removeIf(ParentDiffIntervalsPair::isEmpty);
    toRemove.stream()
        .map(DiffIntervalsPair.class::cast)
        .map(DiffIntervalsPair::getId)
        .forEach(removedDiffIds::add);
  }

  public void setEndPosition(IntervalsPair intervalsPair, IntervalsPair.Side side, int endOffset) {
    // The pair must be a DiffIntervalsPair.
    DiffIntervalsPair diffPair = (DiffIntervalsPair) intervalsPair;
    AuthorDocumentController controller = docModel.getAuthorDocumentController();
    
    Position endPos;
    try {
      // The position is always created in the left document's content, whichever side is updated.
      // Highlights are then updated for the left interval only.
      endPos = controller.createPositionInContent(endOffset);
    } catch (BadLocationException e) {
      // Should not happen.
      throw new IllegalStateException(e);
    }
    
    diffPair.setEndPosition(side, endPos);
    
    // Update highlights.
    new DiffHighlightsManager(docModel).updateHighlightEndPosition(diffPair.getDiffInterval(IntervalsPair.Side.LEFT));
  }

  /**
   * One interval per remaining parent, in model order. An empty list means no differences, which
   * computeResponseStatus checks.
   */
  public List<ParentDiffInterval> getParentDiffIntervals(IntervalsPair.Side side) {
    return intervalsPairs.stream()
        .map(pair -> pair.getInterval(side))
        .collect(Collectors.toList());
  }

  public List<DiffIntervalsPair> findDiffsByParentId(String parentDiffId) {
    return intervalsPairs.stream()
        .filter(parentDiff -> parentDiffId.equals(parentDiff.getId()))
        .flatMap(parentDiff -> parentDiff.getChildrenPairs().stream())
        .collect(Collectors.toList());
  }

  /**
   * Child ids are built unique per parent, so at most one pair matches.
   */
  public Optional<DiffIntervalsPair> findDiffById(String diffId) {
    return getAllDiffs().stream()
        .map(DiffIntervalsPair.class::cast)
        .filter(diffPair -> diffId.equals(diffPair.getId()))
        .findAny();
  }

  /**
   * @return The timestamp when the doc was changed and this model was produced.
   */
  public long getDocTimestamp() {
    return docTimestamp;
  }
  
  /**
   * Returns the live set, which removeDiffs keeps adding to.
   */
  public Set<String> getRemovedDiffIds() {
    return removedDiffIds;
  }

  /**
   * A pair counts as merged once its id has passed through removeDiffs.
   */
  public boolean isAlreadyMerged(DiffIntervalsPair diffPair) {
    return removedDiffIds.contains(diffPair.getId());
  }

  public Map<String, Map<String, List<DifferenceDescriptor>>> getDifferencesDescriptors() {
    return differencesDescriptors;
  }
}
