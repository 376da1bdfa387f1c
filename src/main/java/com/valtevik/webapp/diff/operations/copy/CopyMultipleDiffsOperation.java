/*
 * Base for operations that copy a chosen set of diffs from the left document into the right one;
 * subclasses choose the diffs through shouldCopyChange. It reads the stored diff model from the
 * left editing context and locks the right model. It copies each chosen diff not yet merged and
 * removes it from the model. It then runs ComputeDiffsOperation on the left document, so the
 * result it returns reflects the documents after the copy.
 */
package com.valtevik.webapp.diff.operations.copy;

import com.valtevik.webapp.diff.model.DiffIntervalsPair;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.model.DiffModelStorage;
import com.valtevik.webapp.diff.operations.ComputeDiffsOperation;

import java.util.Arrays;
import java.util.List;

import javax.swing.text.BadLocationException;

import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.diff.merge.api.MergeController;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;

/**
 * Abstract operation for applying multiple diffs to the right document.
 * 
 *
 */

public abstract class CopyMultipleDiffsOperation extends AuthorOperationWithResult {
  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public String doOperation(AuthorDocumentModel leftModel, ArgumentsMap args)
      throws AuthorOperationException {
    EditingSessionContext leftEditingContext = leftModel.getAuthorAccess().getEditorAccess()
        .getEditingContext();
    DiffModelStorage diffModelStorage = new DiffModelStorage(leftEditingContext);
    
    DiffModelImpl diffModel = diffModelStorage.getDiffModel();
    try {
      AuthorDocumentController leftController = leftModel.getAuthorDocumentController();

      // The right model stays locked through both the copy and the recompute, and unlock in the
      // finally runs even if either of them throws.
      AuthorModelLocker authorModelLocker = AuthorModelLocker.createLockerForRightDocument(leftModel);
      AuthorDocumentModel rightAdm = authorModelLocker.lock();
      try {
        AuthorDocumentController rightController = rightAdm.getAuthorDocumentController();
        
        doOperationInternal(diffModel, leftController, rightController);
        
        // Recompute the diffs after copying.
        return new ComputeDiffsOperation().doOperation(leftModel, null);
      } finally {
        authorModelLocker.unlock();
      }
    } catch (BadLocationException e) {
      // A BadLocationException from a copy reaches here after unlock and becomes an operation
      // error that carries its message.
      throw new AuthorOperationException(e.getMessage());
    }
  }

  private void doOperationInternal(DiffModelImpl diffModel, AuthorDocumentController leftController,
      AuthorDocumentController rightController) throws BadLocationException {
    // The right controller is passed before the left one, matching the argument order
    // CopyDiffOperation uses.
    MergeController mergeController = new MergeController(diffModel, rightController , leftController);
    
    List<IntervalsPair> allDiffs = diffModel.getAllDiffs();

    // Iterate backwards.
    for (int i = allDiffs.size() - 1; i >= 0; i--) {
      IntervalsPair pair = allDiffs.get(i);
      DiffIntervalsPair diffPair = (DiffIntervalsPair) pair;
      
      if (shouldCopyChange(diffPair)) {
        // Make sure we don't apply merged changes.
        if (!diffModel.isAlreadyMerged(diffPair)) {
          // Each copy passes the right-side interval first and the left-side interval second. The
          // pair is removed from the model only after its copy returns.
          mergeController.copy(pair.getInterval(IntervalsPair.Side.RIGHT), pair.getInterval(IntervalsPair.Side.LEFT), false);
          
          diffModel.removeDiffs(Arrays.asList(new IntervalsPair[]{pair}));
        }
      }
    }
  }
  
  /**
   * Decides if it should copy this change.
   * 
   * @param diffPair  An interval pair.
   * @return <code>true</code> if the change should be copied.
   */
  protected abstract boolean shouldCopyChange(DiffIntervalsPair diffPair);
  
}
