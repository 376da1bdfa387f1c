/*
 * Applies diff highlights to one side of a diff pair, using a temporary diff model held in that
 * side's editing context. It does so only while that model's timestamp still matches the left
 * document's last modification timestamp. The side is inferred from whether the context has a
 * linked left context. On a match the temp model is consumed, highlights and diff pseudo-classes
 * are set, and on the left side the model becomes the stored diff model. The JSON result tells the
 * client whether the model was stale.
 */
package com.valtevik.webapp.diff.operations;

import com.valtevik.webapp.diff.DiffDocumentsLinker;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.model.DiffModelStorage;
import com.valtevik.webapp.diff.model.ParentDiffInterval;

import java.util.List;

import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation for highlighting the diffs.
 * 
 *
 */
@WebappRestSafe
public class ShowDiffsOperation extends AuthorOperationWithResult {
  
  /**
   * The name of the argument that specifies whether the highlights should be refreshed.
   */
  private static String REFRESH_HIGHLIGHTS = "refreshHighlights";

  @Override
  public String doOperation(AuthorDocumentModel authorDocumentModel, ArgumentsMap args)
      throws AuthorOperationException {
    
    AuthorAccess authorAccess = authorDocumentModel.getAuthorAccess();
    AuthorEditorAccess editorAccess = authorAccess.getEditorAccess();
    
    EditingSessionContext editingContext = editorAccess.getEditingContext();
    
    IntervalsPair.Side side = getSide(editingContext);
    DiffModelStorage currentDiffModelStorage = new DiffModelStorage(editingContext);
    DiffModelImpl diffModel = currentDiffModelStorage.getTempDiffModel();
    
    // The timestamp is always taken from the left document, so both sides check their temp model
    // against the same left timestamp.
    EditingSessionContext leftEditingContext = side == IntervalsPair.Side.LEFT ? editingContext : DiffDocumentsLinker.getLeftEditingContext(editingContext);
    
    // A missing temp model, or one whose timestamp differs from the left document's latest one,
    // yields the staleDoc response and leaves the current highlights untouched.
    if (diffModel != null
        && diffModel.getDocTimestamp() == AuthorDocumentLastModificationTimestampTracker.getLastModificationTimestamp(leftEditingContext)) {
      List<ParentDiffInterval> parentDiffIntervals = diffModel.getParentDiffIntervals(getSide(editingContext));
      List<DiffHighlightDescriptor> descriptors =
          DiffHighlightDescriptor.createDiffHighlightDescriptors(parentDiffIntervals);
      
      DiffHighlightsManager diffHighlightsManager = new DiffHighlightsManager(authorDocumentModel);
      
      boolean refreshHighlights = false;
      // Check if argument exists.
      if (args != null) {
        // Refresh is enabled only by a Boolean TRUE value; a string "true", a missing argument or
        // null args all keep it false.
        refreshHighlights = Boolean.TRUE.equals(args.getArgumentValue(REFRESH_HIGHLIGHTS));
      }
      
      diffHighlightsManager.updateHighlights(descriptors, refreshHighlights);
      currentDiffModelStorage.removeTempDiffModel();
      
      // Only the left side promotes the model to the stored diff model, which the copy operations
      // later read through getDiffModel on the left editing context.
      if (side == IntervalsPair.Side.LEFT) {
        DiffModelStorage leftDiffModelStorage = new DiffModelStorage(leftEditingContext);
        // Store the constructed diff model on the left.
        leftDiffModelStorage.storeDiffModel(diffModel);
      }
      
      DiffPseudoClassSetterOnDiffs.setDiffPseudoClass(authorDocumentModel, side, diffModel);
      
      return "{\"success\":true}";
    } else {
      return "{\"success\":false,\"staleDoc\":true}";
    }
  }

  /**
   * A context for which the linker knows a left context is RIGHT; any context without one is
   * treated as LEFT.
   */
  private IntervalsPair.Side getSide(EditingSessionContext editingContext) {
    IntervalsPair.Side side;
    if (DiffDocumentsLinker.getLeftEditingContext(editingContext) != null) {
      side = IntervalsPair.Side.RIGHT;
    } else {
      side = IntervalsPair.Side.LEFT;
    }
    return side;
  }
}
