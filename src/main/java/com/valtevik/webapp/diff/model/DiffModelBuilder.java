package com.valtevik.webapp.diff.model;

import com.valtevik.webapp.diff.operations.AuthorDocumentLastModificationTimestampTracker;
import com.valtevik.webapp.diff.operations.descriptors.DifferenceDescriptor;
import com.valtevik.webapp.diff.operations.descriptors.DifferencesDescriptorsDetector;
import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceParent;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Builds a DiffModelImpl from parent differences. setLeftDocument must be called before
 * buildFromDifferenceParents, because the left document supplies node ids, sticky positions and
 * the timestamp.
 */
public class DiffModelBuilder {
  
  /**
   * Editing-context key for the node indexer. Keeping the indexer in the session keeps node
   * numbers stable across rebuilds.
   */
  private static final String DIFF_NODES_INDEXER_CONTEXT_ATTR_NAME = "diff-nodes-indexer";
  
  private boolean useStickyIntervalsOnLeft = false;
  
  private AuthorDocumentModel leftDocument;
  
  public DiffModelBuilder() {
    
  }
  
  public DiffModelImpl buildFromDifferenceParents(
      List<? extends DifferenceParent> parentDiffs, 
      DifferencesDescriptorsDetector diffsDescriptorsDetector) {
    // The timestamp is taken before any intervals are built and is stored in the model.
    long lastModificationTimestamp = AuthorDocumentLastModificationTimestampTracker.installOnce(leftDocument);
    // Ids already handed out in this build, used to keep parent ids unique.
    Set<String> parentDiffIds = new HashSet<>(); 
    // TreeMap orders parent ids as strings, so "10" comes before "2".
    Map<String, Map<String, List<DifferenceDescriptor>>> diffsDescriptors = new TreeMap<>();
    List<ParentDiffIntervalsPair> pairs = new ArrayList<>();
    
    for (DifferenceParent parentDiff : parentDiffs) {
      String parentDiffId = getParentDiffId(parentDiff, parentDiffIds);
      parentDiffIds.add(parentDiffId);
      
      Map<String, List<DifferenceDescriptor>> secondLevelDiffDescriptors = new TreeMap<>();
      diffsDescriptors.put(parentDiffId, secondLevelDiffDescriptors);
      
      // All the diffs details.
      List<DiffIntervalsPair> childrenPairs = new ArrayList<>();
      
      List<? extends Difference> secondLevelDiffs = parentDiff.getChildren();
      for (int i = 0; i < secondLevelDiffs.size(); i++) {
        Difference diffEntry = secondLevelDiffs.get(i);
        DifferenceType type = diffEntry.getType();
        // Child ids are the parent id, a dot and the child index, such as "5.0" and "5.1".
        // getParentId relies on splitting at the first dot.
        String secondLevelDiffId = parentDiffId + "." + Integer.toString(i);
        
        Interval leftInterval = createLeftInterval(diffEntry, leftDocument);
        DiffInterval left = new DiffIntervalImpl(secondLevelDiffId, leftInterval, type);
        
        Interval rightInterval = createRightInterval(diffEntry);
        DiffInterval right = new DiffIntervalImpl(secondLevelDiffId, rightInterval, type);
        
        DiffIntervalsPair childPair = new DiffIntervalsPair(left, right);
        childrenPairs.add(childPair);
        
        // Descriptors are keyed by the same child id as the interval pair.
        List<DifferenceDescriptor> diffDescriptors = diffsDescriptorsDetector.computeDiffsDescriptors(diffEntry);
        secondLevelDiffDescriptors.put(secondLevelDiffId, diffDescriptors);
      }
      
      // Keep the top-level diff parent id and create a separate top level intervals pair.
      Interval leftInterval = createLeftInterval(parentDiff, leftDocument);
      Interval rightInterval = createRightInterval(parentDiff);
      // The parent pair has its own intervals in addition to its children. The special type is
      // null for ordinary parents.
      ParentDiffIntervalsPair pair = new ParentDiffIntervalsPair(
          parentDiffId, parentDiff.getType(), getSpecialDiffType(parentDiff),
          leftInterval, rightInterval, childrenPairs);
      pairs.add(pair);
    }
    
    return new DiffModelImpl(pairs, leftDocument, lastModificationTimestamp, diffsDescriptors);
  }

  /**
   * Get a unique id among <code>existingParentDiffIds</code> set for a new parent
   * generated from <code>parentDiff</code>.
   * 
   * @param parentDiff The parent diff.
   * @param existingParentDiffIds The set of existing parent diff ids.
   * 
   * @return a unique id among <code>existingParentDiffIds<code> 
   *         for a new parent generated from from <code>parentDiff</code>.
   */
  private String getParentDiffId(DifferenceParent parentDiff,
      Set<String> existingParentDiffIds) {
    String blockElementId;
    try {
      // Try a (more or less accurate) method for constructing a new
      // (constant across DIFFs) parent ID.
      int leftIntervalStart = parentDiff.getLeftIntervalStart();
      AuthorDocumentController controller = leftDocument.getAuthorDocumentController();
      // Looks up the node one offset past the parent start. The indexer gives that node the same
      // number each time, so the id stays constant across diffs.
      AuthorNode blockElement = controller.getNodeAtOffset(leftIntervalStart + 1);
      blockElementId = String.valueOf(getOrInitNodesIndexer(leftDocument).getId(blockElement));
    } catch (BadLocationException e) {
      // Construct a very large id, which is also easily recognizable.
      // This may happen when the DIFF parent begins/ends at the document start/end.
      blockElementId = String.valueOf(Integer.MAX_VALUE);
    }
    if (!existingParentDiffIds.contains(blockElementId)) {
      // Constant time best-case for unique ID generation.
      return blockElementId;
    }
    // Try another ID based on the initial ID but this time completed with a suffix
    // until a unique ID is found.
    for (int i = 1; i < Integer.MAX_VALUE; i++) {
      // For example, if "7" and "7-1" are taken, "7-2" is returned.
      String candidate = blockElementId + "-" + i;
      if (!existingParentDiffIds.contains(candidate)) {
        return candidate;
      }
    }
    // Reached only if every suffix up to Integer.MAX_VALUE - 1 is taken.
    throw new IllegalStateException();
  }

  /**
   * Create the right interval.
   * 
   * @param difference The difference.
   * @return The right interval.
   */
  private StaticInterval createRightInterval(Difference difference) {
    // Right intervals are always fixed offsets; edits to the right document are not tracked.
    return new StaticInterval(difference.getRightIntervalStart(), difference.getRightIntervalEnd());
  }

  /**
   * Create the left interval.
   * 
   * @param difference The difference.
   * @param leftDocument The left document.
   * 
   * @return The left interval.
   */
  private Interval createLeftInterval(Difference difference, AuthorDocumentModel leftDocument) {
    // Sticky intervals are tied to positions in leftDocument, while static ones keep the original
    // offsets.
    if (useStickyIntervalsOnLeft) {
      return new StickyInterval(leftDocument, difference.getLeftIntervalStart(), difference.getLeftIntervalEnd());
    }
    return new StaticInterval(difference.getLeftIntervalStart(), difference.getLeftIntervalEnd());
  }

  /**
   * Get the difference's special case type.
   * 
   * @param difference the difference.
   * @return the difference's special case type, or {@code null}
   *         if the difference is not an extended type (e.g. there is no
   *         such a type for INSERTED/DELETED/CHANGED diffs).
   */
  private static SpecialCaseParentDiff.SpecialCaseParentDiffType getSpecialDiffType(DifferenceParent difference) {
    SpecialCaseParentDiff.SpecialCaseParentDiffType specialCase;
    if (difference instanceof SpecialCaseParentDiff) {
      specialCase = ((SpecialCaseParentDiff) difference).getSpecialCaseType();
    } else {
      specialCase = null;
    }
    return specialCase;
  }

  /**
   * Get an id indexer for the <code>leftDocument</code>.
   * 
   * @param leftDocument The document in the left.
   * 
   * @return an id indexer for the <code>leftDocument</code>.
   */
  private static IdIndexer<AuthorNode> getOrInitNodesIndexer(AuthorDocumentModel leftDocument) {
    // One indexer per editing context: the first call creates and stores it, and later calls reuse
    // it. The cast assumes only an IdIndexer of nodes is stored under this key.
    EditingSessionContext editingContext = leftDocument.getAuthorAccess().getEditorAccess().getEditingContext();
    Object nodesIndexerStored = editingContext.getAttribute(DIFF_NODES_INDEXER_CONTEXT_ATTR_NAME);
    IdIndexer<AuthorNode> nodesIndexer;
    if (nodesIndexerStored == null) {
      nodesIndexer = new IdIndexer<>();
      editingContext.setAttribute(DIFF_NODES_INDEXER_CONTEXT_ATTR_NAME, nodesIndexer);
    } else {
      nodesIndexer = (IdIndexer<AuthorNode>) nodesIndexerStored;
    } 
    return nodesIndexer;
  }
  
  /**
   * Instructs the builder to use sticky intervals on the left document.
   * 
   * @return This builder.
   */
  public DiffModelBuilder useStickyIntervalsOnLeft() {
    this.useStickyIntervalsOnLeft = true;
    return this;
  }
  
  public DiffModelBuilder setLeftDocument(AuthorDocumentModel leftDocument) {
    this.leftDocument = leftDocument;
    return this;
  }
  
}
