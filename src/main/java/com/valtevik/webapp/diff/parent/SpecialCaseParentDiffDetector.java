package com.valtevik.webapp.diff.parent;

import com.valtevik.webapp.diff.AuthorUtil;
import com.valtevik.webapp.diff.parent.diffs.SpecialCaseParentDiff.SpecialCaseParentDiffType;

import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Detect special cases.
 */
class SpecialCaseParentDiffDetector {
  /**
   * Logger for debugging.
   */
  private static final Logger log = LoggerFactory.getLogger(SpecialCaseParentDiffDetector.class);
  /**
   * Author document model for the left.
   */
  private AuthorDocumentModel leftDoc;
  /**
   * Author document model for the right.
   */
  private AuthorDocumentModel rightDoc;
  /**
   * Constructor.
   * 
   * @param leftDoc Author document model for left.
   * @param rightDoc Author document model for right.
   */
  public SpecialCaseParentDiffDetector(AuthorDocumentModel leftDoc, AuthorDocumentModel rightDoc) {
    this.leftDoc =leftDoc;
    this.rightDoc = rightDoc;
  }

  /**
   * Determine the special case type of a difference. Differences inside a reference are ignored.
   * 
   * @param diff The difference to examine.
   * 
   * @return The special case type, or <code>null</code> if it is not a special case.
   * @throws BadLocationException 
   */
  public SpecialCaseParentDiffType getSpecialCaseParentType(Difference diff) throws BadLocationException {
    SpecialCaseParentDiffType specialCase = null;
    // When either side lies inside a reference, no sentinel or inline check runs and null is
    // returned.
    if(!isInsideReference(diff)) {
      // A BadLocationException from the sentinel or inline checks is logged and the difference
      // counts as not special. One from the reference check above propagates to the caller.
      try {
        // Check the start and end sentinels first.
        specialCase = getSentinelChangeType(diff);
        
        // Sentinel types take precedence. The inline check runs only when no sentinel case
        // matched.
        if (specialCase == null) {
          specialCase = getInlineChangeType(diff);
        }
      } catch (BadLocationException e) {
        log.error(e.getMessage(), e);
      }
    }
    return specialCase;
  }
  /**
   * Is inside a reference ?
   * 
   * @param diff Difference to examine.
   * 
   * @return <code>true</code> if inside a reference.
   * @throws BadLocationException 
   */
  private boolean isInsideReference(Difference diff) throws BadLocationException {
    // End offsets are exclusive, so one is subtracted to get the last offset inside each interval;
    // [8, 11) is examined as 8..10. A reference on either side is enough to skip the difference.
    return 
        isInsideReference(diff.getLeftIntervalStart(), diff.getLeftIntervalEnd() - 1, leftDoc.getAuthorDocumentController()) 
            || isInsideReference(diff.getRightIntervalStart(), diff.getRightIntervalEnd() - 1, rightDoc.getAuthorDocumentController());
  }

  /**
   * 
   * @param startOffset Start offset
   * @param endOffset End offset
   * @param ctrl Document controller
   * @return <code>true</code> if inside reference.
   * @throws BadLocationException 
   */
  private boolean isInsideReference(int startOffset, int endOffset, 
      AuthorDocumentController ctrl) throws BadLocationException {
    // Only the node holding both offsets is tested, so an interval that reaches beyond a reference
    // does not count as inside it.
    final AuthorNode parentNode = ctrl.getCommonParentNode(ctrl.getAuthorDocumentNode(), startOffset, endOffset);
    final AuthorNode ancestor = AuthorUtil.getReferenceAncestor(parentNode, ctrl);
    return ancestor != null;
  }
  
  
  /**
   * Determine the inline change type.
   * 
   * @param diff Difference.
   * 
   * @return Change type.
   * @throws BadLocationException  
   */
  private SpecialCaseParentDiffType getInlineChangeType(Difference diff) 
      throws BadLocationException {
    SpecialCaseParentDiffType specialCase = null;
  
    // Each side is tested on its own document with its own interval.
    final boolean inlineLeft = 
        isInlineContentBetweenBlocks(leftDoc, diff.getLeftIntervalStart(), diff.getLeftIntervalEnd());
    final boolean inlineRight = 
        isInlineContentBetweenBlocks(rightDoc, diff.getRightIntervalStart(), diff.getRightIntervalEnd());
  
  
    // Inline content on both sides wins over a single side. Neither side gives null.
    if (inlineLeft && inlineRight) {
      specialCase = SpecialCaseParentDiffType.INLINE_CONTENT_BOTH;
    } else if (inlineLeft) {
      specialCase = SpecialCaseParentDiffType.INLINE_CONTENT_LEFT;
    } else if (inlineRight) {
      specialCase = SpecialCaseParentDiffType.INLINE_CONTENT_RIGHT;
    }
    
    return specialCase;
  }
  
  /**
   * Determine if a sentinel change occured. If it's a sentinel add or it's a
   * sentinel change between the two documents.
   * 
   * @param diff Difference.
   * 
   * @return Change type.
   * @throws BadLocationException  
   */
  private SpecialCaseParentDiffType getSentinelChangeType(Difference diff) throws BadLocationException {
    SpecialCaseParentDiffType specialCaseType = null; 
    
      // Sentinels are one offset wide, so only intervals of length 0 or 1 can be sentinel cases.
      final int leftIntervalLen = diff.getLeftIntervalEnd() - diff.getLeftIntervalStart();
      final int rightIntervalLength = diff.getRightIntervalEnd() - diff.getRightIntervalStart();
      final int leftDiffOffset = diff.getLeftIntervalStart();
      final int rightDiffOffset = diff.getRightIntervalStart();
      
      // Intervals longer than one offset on either side never give a sentinel type.
      if (leftIntervalLen == 1 && rightIntervalLength == 1) {
        // one character difference on each side, does it touch a sentinel on both sides?
        specialCaseType = getSentinelChangeType(leftDiffOffset, rightDiffOffset);
      } else if (leftIntervalLen == 1 && rightIntervalLength == 0) {
        // left difference is one character, does it touch a sentinel on the left side?
        specialCaseType = getSentinelAddedChangeType(leftDiffOffset, leftDoc);
      } else if (leftIntervalLen == 0 && rightIntervalLength == 1) {
        // right difference is one character, does it touch a sentinel on the right side?
        specialCaseType = getSentinelAddedChangeType(rightDiffOffset, rightDoc);
      }
    
      return specialCaseType;
  }
  
  /**
   * Get change type for added start/end sentinel.
   * 
   * @param diffOffset Position of the sentinel.
   * @param doc Document.
   * 
   * @return Change type.
   * @throws BadLocationException  
   */
  private SpecialCaseParentDiffType getSentinelAddedChangeType(int diffOffset, AuthorDocumentModel doc) throws BadLocationException {
    SpecialCaseParentDiffType specialCaseType = null;
    
    // The start sentinel is tested before the end sentinel, so an offset that passes both checks
    // is reported as START_SENTINEL_ADDED.
    if (isOnStartSentinel(doc, diffOffset)) {
      specialCaseType =  SpecialCaseParentDiffType.START_SENTINEL_ADDED;
    } else {
      if (isOnEndSentinel(doc, diffOffset)) {
        specialCaseType =  SpecialCaseParentDiffType.END_SENTINEL_ADDED;
      }
    }
    return specialCaseType;
  }

  /**
   * Get actual change - sentinel on both sides changed.
   * 
   * @param leftDiffOffset Left offset.
   * @param rightDiffOffset Right offset.
   * 
   * @return Change type - start/end sentinel change.
   * @throws BadLocationException  
   */
  private SpecialCaseParentDiffType getSentinelChangeType(int leftDiffOffset, int rightDiffOffset) throws BadLocationException {
    SpecialCaseParentDiffType specialCaseType = null;
    
     // Both sides must touch the same kind of sentinel. A start sentinel on one side and an end
     // sentinel on the other gives null.
     if (isOnStartSentinel(leftDoc, leftDiffOffset) && isOnStartSentinel(rightDoc, rightDiffOffset)) {
       specialCaseType = SpecialCaseParentDiffType.START_SENTINEL_CHANGE;
     } else if (isOnEndSentinel(leftDoc, leftDiffOffset) && isOnEndSentinel(rightDoc, rightDiffOffset)) {
       specialCaseType = SpecialCaseParentDiffType.END_SENTINEL_CHANGE;
     }
     
     return specialCaseType;
  }
  
  /**
   * Is inline content between block nodes.
   * 
   * @param docModel Document model.
   * 
   * @param startOffset Start offset.
   * @param endOffset End offset.
   * 
   * @return <code>true</code> if inline content between block.
   * @throws BadLocationException  
   */
  private static boolean isInlineContentBetweenBlocks(AuthorDocumentModel docModel, 
      int startOffset, int endOffset) throws BadLocationException {
    AuthorDocumentController controller = docModel.getAuthorDocumentController();
    AuthorDocument doc = controller.getAuthorDocumentNode();
    boolean inlineContentBetweenBlocks = false;
  
    // Converts the exclusive end into the last offset inside the interval, as isInsideReference
    // does.
    endOffset--;
    
    AuthorNode node = controller.getCommonParentNode(doc, startOffset, endOffset);
    
    
    AuthorNode blockAncestor = AuthorUtil.getBlockAncestor(docModel.getAuthorAccess(), node);
    
    // If no element block ancestor is found, the content is not treated as between blocks.
    if ( blockAncestor instanceof AuthorElement) {
      // Check start and end offsets ( they must be inline content )
      if( (startOffset > blockAncestor.getStartOffset() + 1) && 
          (endOffset < blockAncestor.getEndOffset()) ) {
        
        // Reached only when the interval starts more than one offset after the block's start
        // sentinel and its last offset lies before the block's end sentinel.
        inlineContentBetweenBlocks =  isInlineContentBetweenBlocks(docModel, startOffset, endOffset, blockAncestor);
      }
    }
    
    return inlineContentBetweenBlocks;
  }

  private static boolean isInlineContentBetweenBlocks(AuthorDocumentModel docModel, int startOffset, int endOffset,
      AuthorNode blockAncestor) {
    // Stays true unless some block child overlaps the interval.
    boolean inlineContentBetweenBlocks = true;
    final List<AuthorNode> contentNodes = ((AuthorElement)blockAncestor).getContentNodes();
    boolean foundBlocks = false;
    // Inline children are skipped. Only block children can overlap and only they set foundBlocks.
    for (AuthorNode child : contentNodes) {

      final Styles styles = docModel.getAuthorAccess().getEditorAccess().getStyles(child);
      
      if (!AuthorUtil.isBlock(child, styles, docModel.getAuthorDocumentController())) {
        continue;
      }
      
      // Found block inside the block ancestor.
      foundBlocks = true;
      
      // If the difference intersects the child block we fail
      if ( (startOffset >= child.getStartOffset() && startOffset <= child.getEndOffset()) || 
          (endOffset >= child.getStartOffset() && endOffset <= child.getEndOffset()) || 
          (startOffset <= child.getStartOffset() && endOffset >= child.getEndOffset() )) {
        // The interval overlaps a child block when its start or end falls within the child's
        // offsets, sentinels included, or when it spans the whole child.
        inlineContentBetweenBlocks = false;
        break;
      }
    }
    
    // A block ancestor without block children gives false. The content must sit beside sibling
    // blocks, such as text between two paragraphs of a section.
    return foundBlocks && inlineContentBetweenBlocks;
  }
  
  
  /**
   * Check if we are on start sentinel.
   * 
   * @param docModel Document model.
   * @param offset Offset to check.
   * @return <code>true</code> if we are on start sentinel.
   * @throws BadLocationException  
   */
  private boolean isOnStartSentinel(AuthorDocumentModel docModel, int offset) throws BadLocationException {
    AuthorDocumentController controller = docModel.getAuthorAccess().getDocumentController();
    // offset + 1 lies inside the element whose start sentinel is at offset. For a <p> starting at
    // 3, the node at 4 is that <p>, whose start is 3.
    AuthorNode nodeAtOffset = controller.getNodeAtOffset(offset + 1);
    return nodeAtOffset.getStartOffset() == offset;
  }

  /**
   * Check if we are on end sentinel.
   * 
   * @param docModel Document model.
   * @param offset Offset to check.
   * @return <code>true</code> if we are on end sentinel.
   * @throws BadLocationException  
   */
  private boolean isOnEndSentinel(AuthorDocumentModel docModel, int offset) throws BadLocationException {
    AuthorDocumentController controller = docModel.getAuthorAccess().getDocumentController();
    // An end sentinel belongs to its own element, so the offset is not shifted.
    AuthorNode nodeAtOffset = controller.getNodeAtOffset(offset);
    return nodeAtOffset.getEndOffset() == offset;
  }
}
