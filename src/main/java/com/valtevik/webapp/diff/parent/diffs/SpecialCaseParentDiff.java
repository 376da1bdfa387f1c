/*
 * Recomputes the left and right intervals of a parent difference that wraps one child difference,
 * using one of seven special-case kinds. When the inherited recomputeIntervals flag is set,
 * updateOffsets reads the first child and does one of two things. For sentinel kinds it copies the
 * child's four offsets. For inline kinds it widens the left side, the right side or both to the
 * run of inline content between block children of the nearest common block ancestor. Equality and
 * hashing extend the inherited ones with the kind.
 */
package com.valtevik.webapp.diff.parent.diffs;

import com.valtevik.webapp.diff.AuthorUtil;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorParentNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

public class SpecialCaseParentDiff extends ParentDiff {
  private static final Logger log = LoggerFactory.getLogger(SpecialCaseParentDiff.class);
  
  /**
   * The four sentinel kinds keep the child's offsets, while the inline kinds name which sides are
   * widened: left, right or both.
   */
  public enum SpecialCaseParentDiffType {
    START_SENTINEL_CHANGE,
    END_SENTINEL_CHANGE,
    START_SENTINEL_ADDED,
    END_SENTINEL_ADDED,
    INLINE_CONTENT_BOTH,
    INLINE_CONTENT_LEFT,
    INLINE_CONTENT_RIGHT
  }
  
  private SpecialCaseParentDiffType specialCaseType;
  
  public SpecialCaseParentDiff(
      AuthorDocumentModel leftDoc, AuthorDocumentModel rightDoc, Difference child, 
      SpecialCaseParentDiffType specialCaseType) {
    super(leftDoc, rightDoc, child);
    
    this.specialCaseType = specialCaseType;
  }

  public SpecialCaseParentDiffType getSpecialCaseType() {
    return specialCaseType;
  }
  
  @Override
  public boolean equals(Object obj) {
    boolean eq = false;
    // Both the inherited equality and the same kind are required; enum constants can be compared
    // by identity.
    if(super.equals(obj) && obj instanceof SpecialCaseParentDiff) {
      eq = 
          getSpecialCaseType() == ((SpecialCaseParentDiff) obj).getSpecialCaseType();
    }
    
    return eq;
  }

  @Override
  public int hashCode() {
    // The kind's name is joined with the inherited hash, so two objects that are equal under
    // equals also produce equal hashes.
    String hash = getSpecialCaseType().toString() + super.hashCode();
    return hash.hashCode();
  }

  private static Position createPosition(AuthorDocumentModel doc, int offset) throws BadLocationException {
    return 
        doc.getAuthorDocumentController().createPositionInContent(offset);
  }
  
  @Override
  protected void updateOffsets() {
    if(recomputeIntervals) {
      try {
        // Only the first child is consulted; any further children do not affect the intervals.
        Difference diff = children.get(0);
        try {
          // Sentinel cases take the intervals of the child difference as they are
          if(specialCaseType == SpecialCaseParentDiffType.START_SENTINEL_ADDED || 
              specialCaseType == SpecialCaseParentDiffType.START_SENTINEL_CHANGE ||
              specialCaseType == SpecialCaseParentDiffType.END_SENTINEL_ADDED || 
              specialCaseType == SpecialCaseParentDiffType.END_SENTINEL_CHANGE) {
            updateOffsetsForSentinelChangeCases(diff);
          } 
          // Inline content between blocks, on the left, right or both sides
          else if (
              specialCaseType == SpecialCaseParentDiffType.INLINE_CONTENT_LEFT || 
              specialCaseType == SpecialCaseParentDiffType.INLINE_CONTENT_RIGHT || 
              specialCaseType == SpecialCaseParentDiffType.INLINE_CONTENT_BOTH) {
            updateOffsetsForInlineBetweenBlocksCase(diff);
          }
        } catch (BadLocationException e) {
          // A bad offset is logged and swallowed, so any positions already set before the failure
          // remain in place.
          log.error(e.getMessage(), e);
        }
      } finally {
        // Clearing the flag in finally means a failing recomputation is not retried on every later
        // call.
        recomputeIntervals = false;
      }
    }
  }

  private void updateOffsetsForSentinelChangeCases(Difference diff) throws BadLocationException {
    setLeftIntervalStartPosition(createPosition(leftDoc, diff.getLeftIntervalStart()));
    setLeftIntervalEndPosition(createPosition(leftDoc, diff.getLeftIntervalEnd()));
    setRightIntervalStartPosition(createPosition(rightDoc, diff.getRightIntervalStart()));
    setRightIntervalEndPosition(createPosition(rightDoc, diff.getRightIntervalEnd()));
  }
  
  private void updateOffsetsForInlineBetweenBlocksCase(Difference diff) throws BadLocationException {
    int leftStart = diff.getLeftIntervalStart();
    int leftEnd = diff.getLeftIntervalEnd();
    int rightStart = diff.getRightIntervalStart();
    int rightEnd = diff.getRightIntervalEnd();
    
    int[] lefts = null;
    if(specialCaseType == SpecialCaseParentDiffType.INLINE_CONTENT_LEFT ||
        specialCaseType == SpecialCaseParentDiffType.INLINE_CONTENT_BOTH) {
      lefts = getInlineContentBetweenBlocks(leftDoc, leftStart, leftEnd);
      if(lefts == null) {
        log.error("Could not determine left interval for inline content between blocks");
      }
    } else {
      // A side that is not widened keeps the child's raw offsets.
      lefts = new int[] {leftStart, leftEnd};
    }
    
    int[] rights = null;
    if(specialCaseType == SpecialCaseParentDiffType.INLINE_CONTENT_RIGHT ||
        specialCaseType == SpecialCaseParentDiffType.INLINE_CONTENT_BOTH) {
      rights = getInlineContentBetweenBlocks(rightDoc, rightStart, rightEnd);
      if(rights == null) {
        log.error("Could not determine right interval for inline content between blocks");
      }
    } else {
      rights = new int[] {rightStart, rightEnd};
    }

    // If either side could not be resolved, nothing is updated, so the left and right intervals
    // never come from different computations.
    if(lefts != null && rights != null) {
      setLeftIntervalStartPosition(createPosition(leftDoc, lefts[0]));
      setLeftIntervalEndPosition(createPosition(leftDoc, lefts[1]));
      setRightIntervalStartPosition(createPosition(rightDoc, rights[0]));
      setRightIntervalEndPosition(createPosition(rightDoc, rights[1]));
    }
  }

  private int[] getInlineContentBetweenBlocks(
      AuthorDocumentModel docModel, int startOffset, int endOffset

      ) throws BadLocationException {
    
    int[] inlineContentInterval = null;
    
    AuthorParentNode blockAncestor = getCommonBlockAncestor(docModel, startOffset, endOffset);
    
    if(blockAncestor != null) {
      // The scan starts just inside the ancestor, one past its start offset.
      int lastStart = blockAncestor.getStartOffset() + 1;
      
      List<AuthorNode> blockChildrenWithLimit = getBlockChildrenWithLimit(docModel, blockAncestor, endOffset);
      // Each gap between blocks runs from one past the previous block's end to the next block's
      // start. The first gap that contains startOffset and whose closing block starts at or after
      // endOffset is taken. Example: ancestor at 10, blocks at 15–20 and 30–40, interval 22..25.
      // The first block fails because 15 < 25, which moves lastStart to 21. The second block gives
      // [21, 30].
      for (AuthorNode child : blockChildrenWithLimit) {
        if(startOffset >= lastStart && child.getStartOffset() >= endOffset) {
          inlineContentInterval = new int[] {lastStart, child.getStartOffset()};
          
          break;
        }
        
        lastStart = child.getEndOffset() + 1;
      }
      
      // If no gap matched, the trailing run after the last block is tried, up to the ancestor's
      // end. Example: with the same blocks, interval 42..45 and ancestor end 50, this yields [41,
      // 50].
      if(inlineContentInterval == null && 
          (startOffset >= lastStart && 
              blockAncestor.getEndOffset() + 1 > endOffset)) {
          
        inlineContentInterval = new int[] {lastStart, blockAncestor.getEndOffset()};
      }

    }
    
    return inlineContentInterval;
  }
  
  /**
   * Collects only the block-styled direct children, in order, and stops after the first one
   * starting at or past the limit. That block is kept because the caller uses it as the closing
   * boundary of a gap.
   */
  private List<AuthorNode> getBlockChildrenWithLimit(
      AuthorDocumentModel docModel, AuthorParentNode parent, int limit) {
    
    List<AuthorNode> blockChildren = new ArrayList<>();
    for (AuthorNode child : parent.getContentNodes()) {
      Styles styles = docModel.getAuthorAccess().getEditorAccess().getStyles(child);
      if(!AuthorUtil.isBlock(child, styles, docModel.getAuthorDocumentController())) {
        continue;
      }

      blockChildren.add(child);

      if(child.getStartOffset() >= limit) {
        break;
      }
    }
    
    return blockChildren;
  }

  private AuthorParentNode getCommonBlockAncestor(
      AuthorDocumentModel docModel, int startOffset, int endOffset) throws BadLocationException {
    AuthorDocumentController controller = docModel.getAuthorDocumentController();
    AuthorDocument doc = controller.getAuthorDocumentNode();
    AuthorNode node = controller.getCommonParentNode(doc, startOffset, endOffset - 1);
    AuthorNode blockAncestor = AuthorUtil.getBlockAncestor(docModel.getAuthorAccess(), node);
    // A null ancestor or one that is not a parent node gives null, which leaves the caller with no
    // interval.
    return (blockAncestor instanceof AuthorParentNode) ? (AuthorParentNode) blockAncestor : null;
  }

}
