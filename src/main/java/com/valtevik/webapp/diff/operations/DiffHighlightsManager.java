package com.valtevik.webapp.diff.operations;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.MoreObjects;
import com.valtevik.webapp.diff.model.DiffInterval;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Manager for individual highlights with the associated difference. 
 *
 */
public class DiffHighlightsManager {

  /**
   * Logger for logging.
   */
  @SuppressWarnings("hiding")
  private static final Logger log = LoggerFactory.getLogger(DiffHighlightsManager.class);

  /**
   * Diff id.
   */
  private static final String DIFF_ID_ATTR_NAME = "diff-id";
  
  /**
   * Diff parent id.
   */
  private static final String DIFF_PARENT_ID_ATTR_NAME = "diff-parent";

  /**
   * Diff type.
   */
  private static final String DIFF_TYPE_ATTR_NAME = "diff-type";
  
  /**
   * Class the change has.
   */
  private static final String CLASS_ATTR_NAME = "class";
  
  
  /**
   * Class to apply for the highlight.
   */
  private static final String DIFF_CLASS = "diff";
  
  private AuthorDocumentModel docModel;

  public DiffHighlightsManager(AuthorDocumentModel docModel) {
    this.docModel=docModel;
  }
  

  /**
   * Add a highlight for the given diff and conflict id.
   * @param descriptor The diff data for the highlight to add
   */
  private void addHighlight(DiffHighlightDescriptor descriptor) {
    // Compute and add the highlight.
    DiffInterval interval = descriptor.getInterval();
    this.addHighlight(interval, descriptor.getParentId());
  }
  
  /**
   * Adds a highlight with specified attributes
   * @param interval
   *  the diff interval
   * @param parentId
   *  the id of the parent diff
   * @return the added highlight, or <code>null</code> if it could not be added
   * 
   */
  @VisibleForTesting
  Highlight addHighlight(DiffInterval interval, String parentId) {
    Highlight highlight = null;
    try {
      Map<String, String> attrs = new HashMap<>();
      attrs.put(CLASS_ATTR_NAME, DIFF_CLASS);
      attrs.put(DIFF_TYPE_ATTR_NAME, interval.getType().toString());
      attrs.put(DIFF_ID_ATTR_NAME, interval.getId());
      attrs.put(DIFF_PARENT_ID_ATTR_NAME, parentId);
      
      // The highlight end is the interval end minus one. For example, interval 10..15 gives
      // highlight 10..14. equals() and updateHighlightEndpoints use the same shift.
      highlight = getHighlighter().addHighlight(
          interval.getStart(),
          interval.getEnd() - 1, null, attrs);
    } catch (BadLocationException e)  {
      // On bad offsets the error is logged and null is returned. The descriptor overload ignores
      // the result, so that diff simply stays unhighlighted.
      log.error(e.getMessage(), e);
    }
    return highlight;
  }

  /**
   * Verifies if the parameters of the {@link DiffHighlightDescriptor} and the {@link Highlight} are the same
   * 
   * @param diffInterval The {@link DiffHighlightDescriptor}
   * 
   * @param highlight The {@link Highlight}
   * @return true if the highlight aren't updated, <code>false</code>  in any other case
   */
  private static boolean equals(DiffHighlightDescriptor diffInterval, Highlight highlight) {
    Object additionalData = highlight.getAdditionalData();
    if(additionalData instanceof Map<?,?>) {
      Map<?,?> additionalDataMap = (Map<?, ?>) additionalData;
      // The class, all three diff attributes and both offsets must match. The end is compared with
      // interval end minus one, matching how addHighlight created the highlight.
      return diffInterval.getInterval().getId().equals(additionalDataMap.get(DIFF_ID_ATTR_NAME)) 
          && diffInterval.getInterval().getType().toString().equals(additionalDataMap.get(DIFF_TYPE_ATTR_NAME)) 
          && diffInterval.getParentId().equals(additionalDataMap.get(DIFF_PARENT_ID_ATTR_NAME))
          && DIFF_CLASS.equals(additionalDataMap.get(CLASS_ATTR_NAME)) 
          && highlight.getStartOffset() == diffInterval.getInterval().getStart() 
          && highlight.getEndOffset() == diffInterval.getInterval().getEnd() - 1;
    }
    return false;
  }

  public void removeHighlightsForDiffs(Set<String> diffIds) {
    // Ids that have no highlight are ignored.
    Highlight[] highlightsToRemove = getDiffHighlightsForIds(diffIds).toArray(Highlight[]::new);
    getHighlighter().removeHighlights(highlightsToRemove);
  }
  
  /**
   * Returns all diff highlights with an id that is one of <code>ids</code>
   * 
   * @param diffIntervalIds
   *          the diff ids
   */
  private Stream<Highlight> getDiffHighlightsForIds(Set<String> diffIntervalIds) {
    // Matches on the diff-id attribute only; the class attribute is not checked here.
    Stream<Highlight> res = Arrays.stream(getHighlighter().getHighlights())
        .filter(highlight -> diffIntervalIds.contains(getDiffId(highlight)));
    return res;
  }

  /**
   * @param id The id of the diff to retrieve
   * 
   * @return The diff
   */
  public Optional<Highlight> getDiffById(String id) {
    // If several highlights share the id, the first in highlighter order is returned.
    return getDiffHighlightsForIds(Collections.singleton(id))
        .findFirst();
  }
  
  /**
   * Returns the {@link Highlight} ids from the persistent document for the diffs having the given ids
   * @param diffIds the diff ids
   * @return the {@link Highlight} ids
   */
  public List<String> getHighlightIdsForDiffs(Set<String> diffIds) {
    return getDiffHighlightsForIds(diffIds)
        .map(Highlight::getId)
        .collect(Collectors.toList());
  }


  /**
   * Returns the diff id from the {@link Highlight} if the {@link Highlight} is,
   * in fact, a difference
   * @param highlight
   *          the highlight to investigate
   * @return the diff id if the given highlight is a difference, <code>null</code>
   *         otherwise
   */
  String getDiffId(Highlight highlight) {
    Object additionalData = highlight.getAdditionalData();
    Object diffId = null;
    if (additionalData instanceof Map<?, ?>) {
      Map<?, ?> additionalDataMap = (Map<?, ?>) additionalData;
      diffId = additionalDataMap.get(DIFF_ID_ATTR_NAME);
    }
    return (String) diffId;
  }

  /**
   * Returns the {@link AuthorHighlighter}
   * 
   * @return the {@link AuthorHighlighter} 
   */
  private AuthorHighlighter getHighlighter() {
    return docModel.getAuthorAccess().getEditorAccess().getHighlighter();
  }
  
  /**
   * Updates the highlights for the document represented by <code>docModel</code>
   * according to {@code descriptors}
   * 
   * @param descriptors
   *          the descriptors of the highlights to be updated
   * @param refreshHighlights
   *          if <code>true</code> All highlights are refreshed. Otherwise If the
   *          highlight for the diff is already there it has the right start and
   *          end offsets it is not updated
   */
  public void updateHighlights(
      List<DiffHighlightDescriptor> descriptors,
      boolean refreshHighlights) {
    // Keyed by interval id, so a later descriptor with the same id replaces an earlier one.
    // Matched entries are removed below, so whatever remains has no highlight yet.
    Map<String, DiffHighlightDescriptor> diffIdToDescriptor = new HashMap<String, DiffHighlightDescriptor>();
    for (DiffHighlightDescriptor descriptor : descriptors) {
      diffIdToDescriptor.put(descriptor.getInterval().getId(), descriptor);
    }
    
    List<Highlight> diffHighlights = getDiffHighlights();
    for (Highlight diffHighlight : diffHighlights) {
      String diffId = getDiffId(diffHighlight);
      DiffHighlightDescriptor highlightDescriptor = diffIdToDescriptor.get(diffId);

      AuthorHighlighter highlighter = getHighlighter();
      if (highlightDescriptor != null) {
        // Removing the entry here keeps the final loop from adding a second highlight for this
        // diff.
        diffIdToDescriptor.remove(diffId);
        // An existing highlight
        if (refreshHighlights || !equals(highlightDescriptor, diffHighlight)) {
          // The highlight is modified.
          highlighter.removeHighlight(diffHighlight);
          // A changed highlight is replaced rather than edited: the old one is removed and a new
          // one is added from the descriptor.
          addHighlight(highlightDescriptor);
          log.debug("diff highlight updated {}",diffId);
        } else {
          log.debug("diff highlight not modified {}", diffId);
        }
      } else {
        // This diff should not be displayed. We must remove it form the highlighter.
        highlighter.removeHighlight(diffHighlight);
        log.debug("diff highlight removed {}", diffId);
      }
      
    }
    
 // Add all remaining diff highlights.
    for (DiffHighlightDescriptor diffHighlight : diffIdToDescriptor.values()) {
      log.debug("diff highlight added {}", diffHighlight.getInterval().getId());
      addHighlight(diffHighlight);
    }
  }
  
  /**
   * Gets the {@link Highlight}s that are differences
   * 
   *
   * @return a list containing the {@link Highlight}s that are differences
   */  
  public List<Highlight> getDiffHighlights() {
    Highlight[] highlights = getHighlighter().getHighlights();
    // A null array from the highlighter is treated the same as no highlights.
    if (highlights != null) {
     return  Arrays.stream(highlights)
          .filter(this::hasDiffClass)
          .collect(Collectors.toList());
    }
    return Collections.emptyList();
}
  
  /**
   * Returns true if the class attribute of the highlight has a diff class
   * 
   * @param highlight
   *          the {@link Highlight}
   * @return true if the class attribute contains "diff" 
   */
  private boolean hasDiffClass(Highlight highlight) {
    // The class attribute is a space-separated token list. For example, "diff changed" matches but
    // "diffs" does not. A missing class becomes "", which never matches.
    String classValue = MoreObjects.firstNonNull(getClass(highlight), "");
    List<String> classTokens = Arrays.asList(classValue.split(" "));
    return classTokens.contains(DIFF_CLASS);
  }
  
  /**
   * Returns the value associated with the class attribute of the given
   * {@link Highlight}
   * @param highlight the {@link Highlight} to investigate
   * @return the value associated with the class attribute of the given
   *         {@link Highlight}
   */
  @VisibleForTesting
  String getClass(Highlight highlight) {
    Object additionalData = highlight.getAdditionalData();
    if (additionalData instanceof Map<?,?>) {
      Map<?, ?> additionalDataMap = (Map<?, ?>) additionalData;
      Object classValue = additionalDataMap.get(CLASS_ATTR_NAME);
      if(classValue instanceof String) {
        return (String) classValue;
      }
    }
    return null;
  }
  

  /**
   * Update the end position of a hightlight
   * 
   * @param interval
   *          the diff interval of the highlight to be changed
   */
  public void updateHighlightEndPosition(DiffInterval interval) {
    // Only the first highlight carrying this id is moved.
    Optional<Highlight> maybeHighlight = getDiffById(interval.getId()); 
    
    if(maybeHighlight.isPresent()) {
      Highlight oldHighlight = maybeHighlight.get();      
      updateHighlightEndpoints(oldHighlight, interval);
    } else {
      // If the new end offset exceeds the previous node offsets then the highlight
      // (which is always trying to be attached to the parent) was not displayed
      // because when storing highlights handles only the internal offsets.

      // Add the highlight marked as diff as if it would be a standard diff. 
      addHighlight(interval, interval.getParentId());
    }
  }

  /**
   * Updates the end offset of the highlight
   * 
   * @param oldHighlight the highlight to be updated
   * 
   * @param interval the diff interval giving the new offsets of <code>oldHighlight</code>
   */
  private void updateHighlightEndpoints(Highlight oldHighlight, DiffInterval interval){
    Object oldAttributes = oldHighlight.getAdditionalData();
    try {
      AuthorHighlighter highlighter = getHighlighter();
      // The new highlight is added before the old one is removed. If the add fails on bad offsets,
      // the old highlight stays in place. The old attributes are reused unchanged.
      highlighter.addHighlight(interval.getStart(), interval.getEnd() - 1, null, oldAttributes);
      highlighter.removeHighlight(oldHighlight);
    } catch (BadLocationException e) {
      log.error(e.getMessage(), e);
    } 
  }

}
