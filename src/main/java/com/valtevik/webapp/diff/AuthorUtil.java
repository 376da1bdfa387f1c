package com.valtevik.webapp.diff;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.ecss.extensions.api.node.AuthorReferenceNode;

/**
 * Utility class that uses the Oxygen API for operations
 * relative to a certain node.
 */
public class AuthorUtil {
  /**
   * Logger.
   */
  private static final Logger log =
      LoggerFactory.getLogger(AuthorUtil.class);

  /**
   * Constructor
   */
  private AuthorUtil() {
    // nothing
  }

  /**
   * The the block ancestor of a certain node.
   * 
   * @param authorAccess The access to the Author functionality
   * @param node The node
   * @return The block ancestor. Null if not found.
   */
  public static AuthorNode getBlockAncestor(AuthorAccess authorAccess, AuthorNode node) {
    // The walk upward ends at a node whose parent is the document node, or returns null once a
    // node has no parent.
    AuthorNode blockNode = null;
    Styles styles = authorAccess.getEditorAccess().getStyles(node);

    AuthorDocumentController documentController = authorAccess.getDocumentController();

    // ToC entries are reference nodes with
    // block display but they act as inline.
    AuthorNode referenceAncestor = getReferenceAncestor(node, documentController);
    if (referenceAncestor != null) {
      // Block ancestor in from of, because reference ancestor is doing the display block.
      node = referenceAncestor.getParent();
      styles = authorAccess.getEditorAccess().getStyles(node);
    }

    // For a block inside a table, the outermost table row around it is returned instead of the
    // block itself.
    if (isBlock(node, styles, documentController)) {
      AuthorNode row = getRowAncestorOrSelf(node, styles, authorAccess);
      if (row != null) {
        blockNode = row;
      } else {
        blockNode = node;
      }
    } else {
      AuthorNode parent = node.getParent();
      // Type 2 is the document node.
      if (parent != null && parent.getType() == 2) {
        blockNode = node;
      } else if (parent != null) {
        blockNode = getBlockAncestor(authorAccess, parent);
      }
    }
    return blockNode;
  }

  /**
   * Get the reference ancestor. 
   * 
   * @param node The node
   * @param docCtrl Document controller.
   * 
   * @return The ancestor or null if one is not found.
   */
  public static AuthorNode getReferenceAncestor(
      AuthorNode node, 
      AuthorDocumentController docCtrl) {
    // The loop does not stop at the first match, so the result is the outermost transparent
    // reference below the root element. The root itself is never tested, and null comes back if
    // there is none.
    AuthorNode referenceAncestor = null;
    AuthorElement rootElement = docCtrl.getAuthorDocumentNode().getRootElement();
    while (node != null && node != rootElement) {
      if (isTransparent(node)) {
        referenceAncestor = node;           
      }

      node = node.getParent();
    }
    return referenceAncestor;
  }


  /**
   * Checks if the given node acts as an block.
   * 
   * @param node The node.
   * 
   * @param styles The styles.
   * 
   * @param controller Document controller.
   * 
   * @return <code>true</code> if the node acts as a block.
   */
  public static boolean isBlock(AuthorNode node, Styles styles, AuthorDocumentController controller) {
    boolean blockDisplay = "block".equals(styles.getDisplay()) || styles.isInTable() || styles.isListItem() 
        || isMorphBlock(node, styles, controller);
    // A transparent reference never counts as a block, even when its display or table styles say
    // it does.
    return blockDisplay && !isTransparent(node);
  }
  
  /**
   * Get the row ancestor or self.
   * 
   * @param node The node
   * @param styles The styles.
   * @param authorAccess The access to the author functionality
   * @return The node's row ancestor or self.
   */
  private static AuthorNode getRowAncestorOrSelf(
      AuthorNode node, 
      Styles styles,
      AuthorAccess authorAccess) {
    // Each row found replaces the previous one, so this returns the outermost row below the root.
    // The styles are recomputed for each parent, because the passed styles only describe the
    // starting node.
    AuthorNode rowAncestor = null;
    AuthorElement rootElement = authorAccess.getDocumentController().getAuthorDocumentNode().getRootElement();
    while (node != null && node != rootElement) {
      if (styles.isTableRow()) {
        rowAncestor = node;
      }

      node = node.getParent();
      styles = node != null ? authorAccess.getEditorAccess().getStyles(node) : null;
    }

    return rowAncestor;
  }
  
  /**
   * Checks if the given node is morph block.
   * 
   * @param node The node.
   * 
   * @param styles The styles.
   * 
   * @param controller Document controller.
   * 
   * @return <code>true</code> if the node behaves as block.
   */
  private static boolean isMorphBlock(AuthorNode node, Styles styles, AuthorDocumentController controller) {
    boolean morphBlock = false;
    if (styles.isMorphDisplay()) {
      try {
        // The start offset plus one is the first position inside the node. If the check throws,
        // the error is logged and the node is treated as not a block.
        morphBlock = !controller.inInlineContext(node.getStartOffset() + 1);
      } catch (Exception e) {
        log.error(e.getMessage(), e);
      }
    }
    return morphBlock;
  }
  
  /**
   * If the reference node is transparent. ToC entries are 
   * transparent.
   * 
   * @param element The element.
   * 
   * @return <code>true</code> if reference target is in node.
   */
  private static boolean isTransparent(AuthorNode element) {
    // A reference is transparent only when its content fills it from just after its start to just
    // before its end. For a reference at 10..20, the content must start at 11 or earlier and end
    // at 19 or later. A reference with no content is never transparent.
    boolean transparent = false;
    if (element instanceof AuthorReferenceNode) {
      transparent = true;
      
      List<AuthorNode> contentNodes = ((AuthorReferenceNode) element).getContentNodes();
      if (contentNodes.isEmpty()) {
        transparent = false;
      } else if (contentNodes.get(0).getStartOffset() > element.getStartOffset() + 1) {
        transparent = false;
      } else if (contentNodes.get(contentNodes.size() -1).getEndOffset() < element.getEndOffset() - 1) {
        transparent = false;
      }
    }
    
    return transparent;
  }
}
