package com.valtevik.webapp.diff.operations;

import com.valtevik.webapp.diff.model.DiffModelImpl;

import java.util.List;

import javax.swing.text.BadLocationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.ContentInterval;
import ro.dalvetec.ecss.extensions.api.content.OffsetInformation;
import ro.dalvetec.ecss.extensions.api.node.AuthorDocument;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Diff pseudo-class setter
 */
public class DiffPseudoClassSetterOnDiffs {

  /**
   * Logger for logging.
   */
  @SuppressWarnings("hiding")
  private static final Logger log = LoggerFactory.getLogger(DiffPseudoClassSetterOnDiffs.class);
  
  /**
   * The diff inside pseudo-class..
   */
  private static final String DIFF_INSIDE_PSEUDO_CLASS = "diff-inside";

  /**
   * The method that adds a pseudo class to all the elements containing or
   * inside a diff (depending on whether a diff is inside the parent)
   * 
   * @param adm
   *          the document model.
   * @param side
   *          the side of the diff for which the pseudo classes are applied.
   * @param model
   *          the model containing the diffs interval.
   */
  public static void setDiffPseudoClass(
      AuthorDocumentModel adm,
      IntervalsPair.Side side,
      DiffModelImpl model
      ) {
    // For every diff on the given side, three sets of elements are marked: the ancestors of the
    // diff, a node whose marker the diff sits on, and the elements fully inside it.
    AuthorDocumentController ctrl = adm.getAuthorDocumentController();
    AuthorDocument doc = adm.getAuthorDocumentController().getAuthorDocumentNode();
    List<IntervalsPair> diffs = model.getAllDiffs();
    for (IntervalsPair diffIntervalPair : diffs) {
      ContentInterval diff = diffIntervalPair.getInterval(side);
      try {
        
        // The end offset is shifted by one, as for highlights. The common parent and each element
        // ancestor get the pseudo-class. The walk stops at the first ancestor that is not an
        // element.
        AuthorNode parentNode = ctrl.getCommonParentNode(doc, diff.getStartOffset(), diff.getEndOffset() - 1);
        while (parentNode != null && parentNode instanceof AuthorElement) {
          ctrl.setPseudoClass(DIFF_INSIDE_PSEUDO_CLASS, (AuthorElement)parentNode);
          parentNode = parentNode.getParent();
        }
        
        OffsetInformation info = ctrl.getContentInformationAtOffset(diff.getStartOffset());
        // A diff covering exactly one position on a node marker marks that node itself.
        if (isSurround(diff, info)) {
          ctrl.setPseudoClass(DIFF_INSIDE_PSEUDO_CLASS, (AuthorElement) info.getNodeForMarkerOffset());
        }

        // Only candidates lying wholly inside the diff are marked, together with all their element
        // descendants.
        List<AuthorNode> possibleParents =
            ctrl.getNodesToSelect(diff.getStartOffset(), diff.getEndOffset() - 1);
        possibleParents.stream()
        .filter(node -> isInside(diff, node))
        .forEach(nodeInsideDiff -> {
          setPseudoClassRecursively(DIFF_INSIDE_PSEUDO_CLASS, nodeInsideDiff, ctrl);
        });
      } catch (BadLocationException e) {
        // A diff with bad offsets is skipped; the remaining diffs are still processed.
        log.warn(e.getMessage(), e);
      }
    }
  }


  /**
   * Checks if the given node is located inside a given diff.
   * 
   * @param diff diff
   * @param node node
   * 
   * @return <code>true</code> if the node is inside the given diff.
   */
  private static boolean isInside(ContentInterval diff, AuthorNode node) {
    // The node end is compared with diff end minus one. For example, a diff 20..30 accepts a node
    // 22..29 but not a node 22..30.
    return node.getStartOffset() >= diff.getStartOffset() &&
        node.getEndOffset() <= diff.getEndOffset() - 1;
  }

  /**
   * Checks if the given diff surrounds a given position marker node.
   * 
   * @param diff diff
   * @param info information about the position
   * 
   * @return <code>true</code> if the diff is a single position on a node marker.
   */
  private static boolean isSurround(ContentInterval diff, OffsetInformation info) {
    // Position types 1 and 2 are the node marker positions.
    return diff.getStartOffset() == diff.getEndOffset() - 1 && 
        (info.getPositionType() == 1 || 
        info.getPositionType() == 2);
  }

  /**
   * The method that sets recursively a pseudo class to the given node and its
   * children.
   * 
   * @param pseudoClass
   *          the pseudo class.
   * @param node
   *          the node.
   * @param ctrl
   *          the document controller.
   */
  private static void setPseudoClassRecursively(String pseudoClass, AuthorNode node, AuthorDocumentController ctrl) {
    // Text and other non-element nodes are skipped. Recursion depth follows element nesting.
    if (node instanceof AuthorElement) {
      AuthorElement element = (AuthorElement)node;
      ctrl.setPseudoClass(pseudoClass, element);
      List<AuthorNode> children = element.getContentNodes();
      for (AuthorNode child : children) {
        if (child instanceof AuthorElement) {
          setPseudoClassRecursively(pseudoClass, child, ctrl);
        }
      }
    }
  }
}
