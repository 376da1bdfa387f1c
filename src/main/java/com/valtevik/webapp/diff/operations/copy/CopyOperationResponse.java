/*
 * Carries the client-side result of a copy between compared documents: the right-side highlight
 * ids to drop, the parent difference descriptors for each side, and the per-difference descriptor
 * map. The static create method gathers all of this from the diff model and both document models.
 * toJson then serializes it with Jackson, which reads the public getters.
 */
package com.valtevik.webapp.diff.operations.copy;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.operations.DiffHighlightsManager;
import com.valtevik.webapp.diff.operations.descriptors.DifferenceDescriptor;
import com.valtevik.webapp.diff.operations.parentdescriptor.AllDifferences;
import com.valtevik.webapp.diff.operations.parentdescriptor.DiffDescriptorsUtil;

import java.util.List;
import java.util.Map;

import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

public class CopyOperationResponse {

  private List<String> rightHighlightIdsToRemove;

  private AllDifferences leftDiffsDescriptors;

  private AllDifferences rightDiffsDescriptors;

  /** Descriptors for all differences. */
  private Map<String, Map<String, List<DifferenceDescriptor>>> differencesDescriptors;

  /**
   * Leaves every field null; the getters then return null until the fields are set.
   */
  public CopyOperationResponse() {
  }

  public CopyOperationResponse(List<String> rightHighlightIdsToRemove, AllDifferences leftDiffsDescriptors,
                               AllDifferences rightDiffsDescriptors,
                               Map<String, Map<String, List<DifferenceDescriptor>>> differencesDescriptors) {
    this.rightHighlightIdsToRemove = rightHighlightIdsToRemove;
    this.leftDiffsDescriptors = leftDiffsDescriptors;
    this.rightDiffsDescriptors = rightDiffsDescriptors;
    this.differencesDescriptors = differencesDescriptors;
  }

  public List<String> getRightHighlightIdsToRemove() {
    return rightHighlightIdsToRemove;
  }

  public AllDifferences getLeftDiffsDescriptors() {
    return leftDiffsDescriptors;
  }

  public AllDifferences getRightDiffsDescriptors() {
    return rightDiffsDescriptors;
  }

  public Map<String, Map<String, List<DifferenceDescriptor>>> getDifferencesDescriptors() {
    return differencesDescriptors;
  }

  public String toJson() {
    try {
      // A new ObjectMapper is built on each call, and its output holds the four getter-exposed
      // properties.
      return new ObjectMapper().writeValueAsString(this);
    } catch (JsonProcessingException e) {
      // Serialization failure is rethrown unchecked, so callers handle no checked exception.
      throw new IllegalStateException(e);
    }
  }

  public static CopyOperationResponse create(DiffModelImpl diffModel, AuthorDocumentModel leftAdm,
                                             AuthorDocumentModel rightAdm)  {
    // Ids are looked up only in the right document, for the diffs the model reports as removed.
    List<String> rightHighlightIds = new DiffHighlightsManager(rightAdm).getHighlightIdsForDiffs(diffModel.getRemovedDiffIds());
    // The boolean argument differs by side: true for the left document, false for the right.
    AllDifferences leftDiffsDescriptors = DiffDescriptorsUtil.getDiffHighlightsInfo(diffModel.getParentDiffIntervals(
        IntervalsPair.Side.LEFT), leftAdm, true);
    AllDifferences rightDiffsDescriptors = DiffDescriptorsUtil.getDiffHighlightsInfo(diffModel.getParentDiffIntervals(
        IntervalsPair.Side.RIGHT), rightAdm, false);

    return new CopyOperationResponse(rightHighlightIds, leftDiffsDescriptors, rightDiffsDescriptors,
        diffModel.getDifferencesDescriptors());
  }
}
