package com.valtevik.webapp.diff.operations.parentdescriptor;

import com.valtevik.webapp.diff.AuthorUtil;
import com.valtevik.webapp.diff.model.DiffInterval;
import com.valtevik.webapp.diff.model.ParentDiffInterval;
import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff.SpecialCaseParentDiffType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorIdIndex;
import ro.dalvetec.servlet.patches.CaretPosition;

/**
 * Helper class to compute diff descriptions.
 *
 */
public class DiffDescriptorsUtil {
  
  /**
   * Holds only static helpers, so it is never instantiated.
   */
  private DiffDescriptorsUtil() {}

  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(DiffDescriptorsUtil.class);


  /**
   * Get the diff details through this simplified descriptor.
   * 
   * @param intervals The series of parent intervals.
   * @param docModel The document model.
   * @param leftDocument <code>true</code> for the left-hand side document. 
   * 
   * @return The corresponding descriptor. 
   */
  public static AllDifferences getDiffHighlightsInfo(List<ParentDiffInterval> intervals, AuthorDocumentModel docModel, boolean leftDocument) {
    List<ParentDiffDescriptor> parentDescriptors = new ArrayList<>();
    List<String> secondLevelDiffIds = new ArrayList<>();
    // Null intervals give an empty result, which isEmpty reports as true.
    if (intervals != null) {
      List<List<DiffInterval>> secondaryDiffs = new ArrayList<>(intervals.size());

      // Visit each parent diff and build the JSON description
      for (ParentDiffInterval parentInterval : intervals) {
        // A BadLocationException skips the whole interval. Neither its descriptor nor its
        // second-level ids are added, so the two outputs always describe the same parents.
        try {
          ParentDiffDescriptor parentDiffDescr = 
              getParentDiffDescriptor(parentInterval, docModel, leftDocument);
          // This runs only after the descriptor has been built. Moving it above the call would add
          // ids for a parent that was then dropped.
          secondaryDiffs.add(parentInterval.getDiffIntervals());
          parentDescriptors.add(parentDiffDescr);
        } catch (BadLocationException e) {
          log.error(e.getMessage(), e);
        }
      }
      // Flatten secondary diffs and sort them globally
      secondLevelDiffIds = 
          secondaryDiffs
          .stream()
          .flatMap(Collection::stream)
          .sorted()
          .map(DiffInterval::getId)
          .collect(Collectors.toList());
    }
    return new AllDifferences(parentDescriptors, secondLevelDiffIds);
  }

  /**
   * Get the parent diff descriptor
   * 
   * @param parentInterval An interval covered by a parent difference.
   * @param docModel The current document model.
   * @param leftDocument <code>true</code> if this descriptor corresponds to the left-hand side 
   * document.
   * 
   * @return The descriptor of the parent diff interval, or an unknown descriptor if it could not be 
   * determined.
   * 
   * @throws BadLocationException
   */
  private static ParentDiffDescriptor getParentDiffDescriptor(
      ParentDiffInterval parentInterval, 
      AuthorDocumentModel docModel,
      boolean leftDocument) throws BadLocationException {
    ParentDiffDescriptor parentDiffDescr = null;
    AuthorDocumentController docCtrl = docModel.getAuthorAccess().getDocumentController();
    AuthorIdIndex<AuthorNode> nodeIndexer = docModel.getNodeIndexer();
    
    int start = parentInterval.getStart();
    // Turns the exclusive end into an inclusive one. An interval from 5 to 8 gives start 5 and end
    // 7. A zero-length interval at 5 gives start 5 and end 4, which takes the empty branch below.
    int end = parentInterval.getEnd() - 1;
    String id = parentInterval.getId();
    String type = parentInterval.getType().toString();
    
    if(log.isDebugEnabled()) {
      log.debug("Get descriptor for: start {}, end {}", start, end);
    }
    
    if (start > end) {
      // Creating or removing an empty element.
      List<DiffInterval> diffs = parentInterval.getDiffIntervals();
      // An EMPTY descriptor is built only for exactly one zero-length second-level diff whose node
      // has no reference ancestor. Every other shape leaves the descriptor null and ends as
      // UNKNOWN.
      if (diffs.size() == 1) {
        DiffInterval diffInterval = diffs.get(0);
        if (diffInterval.getStart() == diffInterval.getEnd()) {
          AuthorNode node = docCtrl.getNodeAtOffset(diffInterval.getStart());
          if (AuthorUtil.getReferenceAncestor(node, docCtrl) == null) {
            // Attempt to locate it based on an offset before it
            Optional<CaretPosition> emptyPosition = 
                CaretPosition.createCaretPosition(start, docModel.getAuthorAccess(), docModel.getNodeIndexer(), true);
            if (emptyPosition.isPresent()) {
              CaretPosition pos = emptyPosition.get();
              parentDiffDescr = new EmptyParentDiffDescriptor(
                id,
                type,
                pos.nodeId, 
                pos.distance, 
                pos.sentinelType
              );
            } else {
              log.warn("Cannot create a proper empty descriptor: {} {}", id, start);
              // Fallback
              parentDiffDescr = new EmptyParentDiffDescriptor(id, type, -1, -1, 
                  -1);
            }
          }
        }              
      }
    } else {
      SpecialCaseParentDiffType specialCase = parentInterval.getSpecialCase();
      if (specialCase != null) {
        // Any special case not handled here leaves the descriptor null, and the check at the end
        // turns it into UNKNOWN.
        switch (specialCase) {
          case START_SENTINEL_ADDED:
          case START_SENTINEL_CHANGE:{
            // The difference is just between the marker at the beginning of the 
            // element and its contents.
            OffsetInformation information = docCtrl.getContentInformationAtOffset(start);
            // The start case uses the node owning the marker at the offset. A null node or a node
            // without an id falls through to UNKNOWN.
            AuthorNode nodeForMarkerOffset = information.getNodeForMarkerOffset();
            if (nodeForMarkerOffset != null) {
              Long idOfNodeAtStart = nodeIndexer.getIdIfExists(nodeForMarkerOffset);
              // Parent diff above the first child 
              if(idOfNodeAtStart != null){
                parentDiffDescr = new SentinelParentDiffDescriptor(
                  id, 
                  type, 
                  idOfNodeAtStart, 
                  specialCase);
              }
            }
            // This is logged even when no sentinel descriptor was created.
            if (log.isDebugEnabled()) {
              log.debug("Special-case parent: {}", specialCase);
            }
            break;
          }
          case END_SENTINEL_ADDED:
          case END_SENTINEL_CHANGE: {
            // Parent diff above the closing marker of the element.
            AuthorNode nodeAtStart = docCtrl.getNodeAtOffset(start);
            Long idOfNodeAtStart = nodeIndexer.getIdIfExists(nodeAtStart);
            if(idOfNodeAtStart != null){
              parentDiffDescr = new SentinelParentDiffDescriptor(
                id, 
                type, 
                idOfNodeAtStart, 
                specialCase);
              if (log.isDebugEnabled()) {
                log.debug("Special-case parent: {}", specialCase);
              }
            }
            break;
          }
          case INLINE_CONTENT_LEFT:
          case INLINE_CONTENT_RIGHT:
          case INLINE_CONTENT_BOTH:
            // BOTH always counts as inline. LEFT counts only for the left document and RIGHT only
            // for the right one. The other side gets UNKNOWN. Because && binds tighter than ||,
            // each side check groups correctly.
            if (specialCase == SpecialCaseParentDiffType.INLINE_CONTENT_BOTH 
                || (    leftDocument && specialCase == SpecialCaseParentDiffType.INLINE_CONTENT_LEFT
                    ||
                    !leftDocument && specialCase == SpecialCaseParentDiffType.INLINE_CONTENT_RIGHT)) {
              parentDiffDescr = 
                  getInlineParentDiffDescriptor(docModel, start, end, id, type);

            } else {
              parentDiffDescr = 
                  new UnknownParentDiffDescriptor(id, type);
            }
            break;
        }
      } else {
        // No special case means a block difference, built from the inclusive end.
        parentDiffDescr = getBlockParentDiffDescriptor(docCtrl, nodeIndexer, start, end, id,
            type);
      }
    }
    
    // This method never returns null. Every unresolved case ends as UNKNOWN.
    if (parentDiffDescr == null) {
      // Fallback when we cannot determine it properly.
      log.error("Could not create parent diff descriptor for insterval: {} {}", start, end);
      parentDiffDescr = new UnknownParentDiffDescriptor(id, type);
    }
    return parentDiffDescr;
  }

  /**
   * Create a descriptor for a inline-type parent difference.
   * 
   * @param docModel The current document model.
   * @param start The start offset of the interval.
   * @param end The end offset of the interval.
   * @param id The interval ID.
   * @param type The interval type.
   * @return The corresponding descriptor.
   * @throws BadLocationException
   */
  private static ParentDiffDescriptor getInlineParentDiffDescriptor(AuthorDocumentModel docModel,
      int start, int end, String id, String type) throws BadLocationException {
    ParentDiffDescriptor parentDiffDescr = null;
    AuthorDocumentController docCtrl = docModel.getAuthorAccess().getDocumentController();
    AuthorNode nodeAtStart = docCtrl.getNodeAtOffset(start);
    // Only an element at the start offset counts as inline. Any other node type gives UNKNOWN.
    if(nodeAtStart instanceof AuthorElement) {
      // Entire word included in an element where the existing content is.
      parentDiffDescr = new InlinesParentDiffDescriptor(id, type);
      if (log.isDebugEnabled()) {
        log.debug("Inline content parent");
      }
    }

    if(parentDiffDescr == null) {
      // Fallback
      log.error("Could not determine the descriptor of inline content parent diff. Start pos: {} end pos: {}", 
          start, end);
      parentDiffDescr = new UnknownParentDiffDescriptor(id, type);
    }
    
    return parentDiffDescr;
  }

  /**
   * Build the description for a block-like difference.
   * 
   * @param docCtrl The document controller.
   * @param nodeIndexer The node indexer so that we can associate nodes with indices.
   * @param start Start offset of the diff.
   * @param end End offset of the diff.
   * @param id The diff ID.
   * @param type The diff type.
   * 
   * @return The description of this difference.
   * 
   * @throws BadLocationException
   */
  private static ParentDiffDescriptor getBlockParentDiffDescriptor(AuthorDocumentController docCtrl,
      AuthorIdIndex<AuthorNode> nodeIndexer, int start, int end, String id, String type)
      throws BadLocationException {
    ParentDiffDescriptor parentDiffDescr = null;
    // The top-level/parent nodes this diff is referring to. 
    // We use this to compute VISIBLE ancestors so that we don't mark
    // the entire document as being inserted/deleted when a difference in 
    // body is reported, for example.
    List<AuthorNode> nodesToSelect = docCtrl.getNodesToSelect(start, end);
    // A null or empty selection returns null, and the caller replaces it with UNKNOWN.
    if (nodesToSelect != null && !nodesToSelect.isEmpty()) {
      List<Long> parentIds = new ArrayList<>();
      for (AuthorNode authorNode : nodesToSelect) {
        Long parentId = nodeIndexer.getIdIfExists(authorNode);
        // Nodes without an index id are skipped, so the id list can be shorter than the selection,
        // or even empty, and still be reported as BLOCK.
        if (parentId != null) {
          parentIds.add(parentId);
        }
      }
      parentDiffDescr = new BlocksParentDiffDescriptor(parentIds, id, type);
      if (log.isDebugEnabled()) {
        log.debug("Blocks parent");
      }
    }
    return parentDiffDescr;
  }
  
}
