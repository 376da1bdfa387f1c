package com.valtevik.webapp.diff.parent.diffs;

import com.valtevik.webapp.diff.parent.LineOffsetsUtil;
import com.valtevik.webapp.diff.parent.SortedDifferences;

import java.util.Collections;
import java.util.List;

import javax.swing.text.BadLocationException;
import javax.swing.text.Position;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Represents a difference between two block elements.
 * 
 */
public class BlockParentDiff extends ParentDiff {
  
  private static final Logger log = LoggerFactory.getLogger(BlockParentDiff.class);

  /** All the sorted differences. */
  private final SortedDifferences diffs;

  /**
	 * Constructor
	 * 
	 * @param leftDoc left document
	 * @param rightDoc right document
	 * @param diff block element difference
	 * @param diffs all differences
	 */
	public BlockParentDiff(AuthorDocumentModel leftDoc, AuthorDocumentModel rightDoc, Difference diff,
			SortedDifferences diffs) {
		super(leftDoc, rightDoc, diff);
		
		this.diffs = diffs;
	}

  @Override
  protected void updateOffsets() {
    // Offsets are recomputed lazily, only after a child was added or removed or markInvalid was
    // called.
    if (!recomputeIntervals) {
      return;
    }
    
    // With no children the flag is not cleared, so the intervals are computed again once a child
    // is added.
    if (children.isEmpty()) {
      setIsMerged();
      return;
    }
    // The flag is cleared before the positions are created, so a BadLocationException in
    // setEndpoints is not retried on every getter call and the previous endpoints stay in place.
    recomputeIntervals = false;
    
    AuthorAccess leftDocAccess = leftDoc.getAuthorAccess();
    AuthorAccess rightDocAccess = rightDoc.getAuthorAccess();
  
    // Superset intervals for all children differences
    Interval leftInterval = computeLeftInterval();
    Interval rightInterval = computeRightInterval();
    
    // Superset intervals extended to cover full block including the children
    Interval leftBlockInterval = extendToBlockInterval(leftInterval, leftDocAccess);
    Interval rightBlockInterval = extendToBlockInterval(rightInterval, rightDocAccess);
    
    // if one side is empty and the other already covers whole blocks, keep the empty side as it is
    if (leftInterval.isEmpty() && rightInterval.equals(rightBlockInterval)) {
      leftBlockInterval = leftInterval;
    } else if (rightInterval.isEmpty() && leftInterval.equals(leftBlockInterval)) {
      rightBlockInterval = rightInterval;
    } else {
      // how much the right block extends before the right interval start
      int rightStartExtension = rightInterval.getStart() - rightBlockInterval.getStart();
      
      // the left start extension projected on the right document
      int projectedRightStartExtension = diffs.getProjectedLengthOnRight(leftBlockInterval.getStart(),
                                                                         leftInterval.getStart());

      // if the actual extension is greater than the projected one,
      // project the right extension on the left document
      if (rightStartExtension > projectedRightStartExtension) {
        int projectedLeftStartExtension = diffs.getProjectedLengthOnLeft(rightBlockInterval.getStart(),
                                                                         rightInterval.getStart()); 
        // The right side was widened more at the start than the left, so the left start moves back
        // by the right widening projected onto the left. For example, right interval start 50 and
        // block start 40 give 10; if the left widening projects to only 6, and the 10 projects
        // back to 12, the left start becomes leftInterval start minus 12.
        leftBlockInterval = new Interval(leftInterval.getStart() - projectedLeftStartExtension,
                                         leftBlockInterval.getEnd());
      }
      // if the projected extension is greater than the already computed value, 
      // extend it
      else if (rightStartExtension < projectedRightStartExtension) {
        // The left widening projects to more than the right one, so the right start is moved back
        // by the projected amount to keep both sides aligned.
        rightBlockInterval = new Interval(rightInterval.getStart() - projectedRightStartExtension,
                                          rightBlockInterval.getEnd());
      }
      
      // do the same for the right end of the interval
      
      int rightEndExtension = rightBlockInterval.getEnd() - rightInterval.getEnd();
      // The end is handled the same way but measured forward from each interval end.
      int projectedRightEndExtension = diffs.getProjectedLengthOnRight(leftInterval.getEnd(),
                                                                       leftBlockInterval.getEnd());
      if (rightEndExtension > projectedRightEndExtension) {
        int projectedLeftEndExtension = diffs.getProjectedLengthOnLeft(rightInterval.getEnd(),
                                                                       rightBlockInterval.getEnd()); 
        leftBlockInterval = new Interval(leftBlockInterval.getStart(),
                                         leftInterval.getEnd() + projectedLeftEndExtension);
      }
      else if (rightEndExtension < projectedRightEndExtension) {
        rightBlockInterval = new Interval(rightBlockInterval.getStart(),
                                          rightInterval.getEnd() + projectedRightEndExtension);
      }
    }
    
    setEndpoints(leftDocAccess, rightDocAccess, leftBlockInterval, rightBlockInterval);
    
  }

  /**
   * Set endpoints.
   * 
   * @param leftDocAccess Author access.
   * @param rightDocAccess Author access.
   * @param leftBlockInterval Block interval.
   * @param rightBlockInterval Block interval.
   */
  private void setEndpoints(AuthorAccess leftDocAccess, AuthorAccess rightDocAccess, Interval leftBlockInterval,
      Interval rightBlockInterval) {
    try{
      // If one position fails, the setters that ran before it keep their new positions and the
      // rest keep their old ones.
      setLeftIntervalStartPosition(createPosition(leftDocAccess, leftBlockInterval.getStart()));
      setLeftIntervalEndPosition(createPosition(leftDocAccess, leftBlockInterval.getEnd()));
      setRightIntervalStartPosition(createPosition(rightDocAccess, rightBlockInterval.getStart()));
      setRightIntervalEndPosition(createPosition(rightDocAccess, rightBlockInterval.getEnd()));
    } catch (BadLocationException e) {
      log.error(e.getMessage(), e);
    }
  }

	/**
	 * Extends the given interval until the entire blocks are included.
	 *
	 * @param interval interval to extend
	 * @param authorAccess access to the document
	 * @return interval extended to the whole blocks
	 */
	private Interval extendToBlockInterval(Interval interval, AuthorAccess authorAccess) {

		int blockStart = LineOffsetsUtil.getBlockStartOffset(interval.getStart(), authorAccess);
		
		// Compute the block end.
		int blockEnd = determineBlockEndPosition(interval, authorAccess);
		
		Interval blockInterval = new Interval(blockStart, blockEnd);
		
    // An empty interval keeps its block offsets and is not expanded to whole nodes.
    if (!interval.isEmpty()) {
      // expand to select nodes
      List<AuthorNode> nodesToSelect = Collections.emptyList();
      try {
        nodesToSelect = authorAccess.getDocumentController().getNodesToSelect(blockStart, blockEnd);
      } catch (BadLocationException e) {
        // keep the computed block interval
      }
      
      if (!nodesToSelect.isEmpty()) {
        AuthorNode firstNode = nodesToSelect.get(0);
        AuthorNode lastNode = nodesToSelect.get(nodesToSelect.size() - 1);
        
        // The end offset is one past the last node's end offset, so that node's end is included.
        // For example, nodes from 10 to 25 give the interval 10 to 26.
        blockInterval = new Interval(firstNode.getStartOffset(),
            lastNode.getEndOffset() + 1);
      }
    }
    
		return blockInterval;
	}

	/**
	 * Complete interval on the right covering the maximum interval. 
	 * 
	 * @return The interval.
	 */
	private Interval computeRightInterval() {
		// The sentinels yield an inverted interval when there are no children, so this is only
		// called after the empty check in updateOffsets.
		int rightStart = Integer.MAX_VALUE;
		int rightEnd = Integer.MIN_VALUE;
		
		for (Difference child : children) {
			rightStart = Math.min(rightStart, child.getRightIntervalStart());
			rightEnd = Math.max(rightEnd, child.getRightIntervalEnd());
		}
		
		return new Interval(rightStart, rightEnd);
	}
	
	/**
	 * Complete interval on the left covering the maximum interval. 
	 * 
	 * @return The interval.
	 */
	private Interval computeLeftInterval() {
		// The sentinels yield an inverted interval when there are no children, so this is only
		// called after the empty check in updateOffsets.
		int leftStart = Integer.MAX_VALUE;
		int leftEnd = Integer.MIN_VALUE;
		
		for (Difference child : children) {
			leftStart = Math.min(leftStart, child.getLeftIntervalStart());
			leftEnd = Math.max(leftEnd, child.getLeftIntervalEnd());
		}
		
		return new Interval(leftStart, leftEnd);	}

	/**
	 * Create a position at the specified offset.
	 * 
	 * @param authorAccess Author access.
	 * @param offset Offset
	 * 
	 * @return The created position.
	 * @throws BadLocationException 
	 */
	private Position createPosition(AuthorAccess authorAccess, int offset) throws BadLocationException {
		final AuthorDocumentController documentController = authorAccess.getDocumentController();
		// Offsets are clamped to the range from 0 to the end offset of the document node, because
		// the widened intervals can fall outside the content.
		offset = Math.max(0, offset);
		offset = Math.min(documentController.getAuthorDocumentNode().getEndOffset(), offset);
		return documentController.createPositionInContent(offset);
	}

	/**
	 * Determine the block end position.
	 * 
	 * @param interval Interval.
	 * @param authorAccess Author access.
	 * @return End position.
	 */
	private int determineBlockEndPosition(Interval interval, AuthorAccess authorAccess) {
		int endPosition;
		final int docLen = authorAccess.getDocumentController().getAuthorDocumentNode().getLength();
		
		// An end that already falls on a block start is kept; otherwise it is moved to the block
		// end, capped at the document length.
		if (LineOffsetsUtil.getBlockStartOffset(interval.getEnd(), authorAccess) == interval.getEnd()) {
			endPosition = interval.getEnd();
		} else {
			int offsetOfLineEnd = LineOffsetsUtil.getBlockEndOffset(interval.getStart(), interval.getEnd(), authorAccess);
			if(offsetOfLineEnd > docLen) {
				offsetOfLineEnd = docLen;
			}
			endPosition = offsetOfLineEnd;
		}
		
		return endPosition;
	}

}
