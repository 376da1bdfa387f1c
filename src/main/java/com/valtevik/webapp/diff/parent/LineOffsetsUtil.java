package com.valtevik.webapp.diff.parent;

import com.valtevik.webapp.diff.AuthorUtil;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;

/**
 * Utility class to compute the start/end offsets of the block containing an offset.
 *
 */
public class LineOffsetsUtil {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(LineOffsetsUtil.class);

  /**
   * Constructor.
   */
  private LineOffsetsUtil() {
    // Hide the public constructor.
  }

  /**
   * Computes the start offset of the block ancestor of the node at the given offset.
   * 
   * @param currentOffset Offset in the document.
   * @param authorAccess The author access of the document.
   * @return The start offset of the block, or -1 if no block was found.
   */
  public static int getBlockStartOffset(int currentOffset, AuthorAccess authorAccess) {
    int blockStartOffset = -1;
    // Clamp first so an offset before the document start or past its end is looked up at the
    // nearest document boundary.
    currentOffset = checkCurrentOffsetIsInDocument(currentOffset, authorAccess);
      try {
        OffsetInformation information = authorAccess.getDocumentController().getContentInformationAtOffset(currentOffset);
        AuthorNode node = null;
        int positionType = information.getPositionType();
        // Position type 1: the offset is a node marker.
        if (positionType == 1) {
          // A marker offset belongs to the node the marker delimits, not to the node that contains
          // the position.
          node = information.getNodeForMarkerOffset();
        } else {
          node = information.getNodeForOffset();
        }
        // The block ancestor can be null, and then the method returns -1.
        node = AuthorUtil.getBlockAncestor(authorAccess, node);
        if (node != null) {
          blockStartOffset = node.getStartOffset();
        }
      } catch (BadLocationException e) {
        // A failed lookup is only logged, and the method returns -1 as when no block is found.
        log.error(e.getMessage(), e);
      }

    return blockStartOffset;
  }

  /**
   * Check if the current offset is outside the start / end offsets of the document.
   * 
   * @param currentOffset The current offset.
   * @param authorAccess The author access.
   * @return The current offset if it is inside the start/end offsets of the document. Or the start/end offset.
   */
  private static int checkCurrentOffsetIsInDocument(int currentOffset, AuthorAccess authorAccess) {
    AuthorDocument authorDocumentNode = authorAccess.getDocumentController().getAuthorDocumentNode();
    if (currentOffset < authorDocumentNode.getStartOffset()) {
      currentOffset = authorDocumentNode.getStartOffset();
    }
    if (currentOffset > authorDocumentNode.getEndOffset()) {
      currentOffset = authorDocumentNode.getEndOffset();
    }
    return currentOffset;
  }

  /**
   * Computes the end block offset.
   * <p>
   * When the position right before the end offset is a node marker, the node of that marker is used.
   * Otherwise the node at the end offset is used. The returned value is the end offset of the block
   * ancestor of that node <code>+ 1</code>.
   * 
   * @param blockStartOffset Block start offset.
   * @param currentOffset Current block end.
   * @param authorAccess Author access.
   * @return Offset, or -1 if no block was found.
   */
  public static int getBlockEndOffset(int blockStartOffset, int currentOffset, AuthorAccess authorAccess) {
    int blockEndOffset = -1;
    currentOffset = checkCurrentOffsetIsInDocument(currentOffset, authorAccess);
    try {
      AuthorNode node = null;
      // Look one position back only when that position is still after blockStartOffset. At the
      // block start, currentOffset - 1 would leave the block.
      if (blockStartOffset < currentOffset) {
        OffsetInformation information = authorAccess.getDocumentController()
            .getContentInformationAtOffset(currentOffset - 1);
        int positionType = information.getPositionType();
        // Position type 2 is the node-marker case from the method description, and then the node
        // of that marker is used.
        if (positionType == 2) {
          node = information.getNodeForMarkerOffset();
        }
      }
      if (node == null) {
        // Fall back to the node containing currentOffset when the previous position gives no node.
        node = authorAccess.getDocumentController().getNodeAtOffset(currentOffset);
      }
      node = AuthorUtil.getBlockAncestor(authorAccess, node);
      if (node != null) {
        // The +1 makes the result point just past the block's end marker, so a block ending at 20
        // gives 21.
        blockEndOffset = node.getEndOffset() + 1;
      }
    } catch (BadLocationException e) {
      log.error(e.getMessage(), e);
    }

    return blockEndOffset;
  }
}
