/*
 * Copies one diff, or every second-level diff under a parent diff, from the left document into the
 * right one. It returns a JSON response built from the updated diff model. The right model is held
 * through AuthorModelLocker for the whole copy and released in a finally block. The diff model is
 * the one stored in the left editing context, as ShowDiffsOperation stores it for the left side,
 * so it has to be stored before this runs.
 */
package com.valtevik.webapp.diff.operations.copy;

import com.valtevik.webapp.diff.model.DiffIntervalsPair;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.model.DiffModelStorage;
import com.valtevik.webapp.diff.operations.DiffHighlightsManager;

import java.util.ArrayList;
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
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation for applying a diff to the right doc.
 * 
 *
 */
@WebappRestSafe
public class CopyDiffOperation extends AuthorOperationWithResult {
  /**
   * The diff id argument.
   */
  public static final String DIFF_ID = "diffId";

  @Override
  public String getDescription() {
    return null;
  }

  @Override
  public String doOperation(AuthorDocumentModel leftModel, ArgumentsMap args)
      throws AuthorOperationException {
    // The locker is created and the right model locked before the try, so unlock in the finally
    // only runs after lock has returned.
    AuthorModelLocker authorModelLocker = AuthorModelLocker.createLockerForRightDocument(leftModel);
    AuthorDocumentModel rightAdm = authorModelLocker.lock();
    try {
      String diffId = (String) args.getArgumentValue(DIFF_ID);
      CopyOperationResponse response = doOperationInternal(leftModel, rightAdm, diffId);
      return response.toJson();
    } catch (BadLocationException e) {
      // A BadLocationException from the merge is reported as an operation error that carries only
      // its message.
      throw new AuthorOperationException(e.getMessage());
    } finally {
      authorModelLocker.unlock();
    }
  }
  
  private CopyOperationResponse doOperationInternal(AuthorDocumentModel leftModel, AuthorDocumentModel rightAdm, String diffId)
        throws BadLocationException, AuthorOperationException {
    EditingSessionContext leftEditingContext = leftModel.getAuthorAccess().getEditorAccess()
        .getEditingContext();
    DiffModelStorage diffModelStorage = new DiffModelStorage(leftEditingContext);
    DiffModelImpl diffModel = diffModelStorage.getDiffModel();
    // Copying changes diffModel, and its removed diff IDs are then used to drop the matching
    // highlights in the left document.
    copyChangeWithId(diffId, diffModel, leftModel, rightAdm);
    // Remove highlights
    new DiffHighlightsManager(leftModel).removeHighlightsForDiffs(diffModel.getRemovedDiffIds());
    // The response is built after the copy and the highlight removal, so it reflects the diff
    // model as this call left it.
    return CopyOperationResponse.create(diffModel, leftModel, rightAdm);
  }

  public void copyChangeWithId(String diffId, DiffModelImpl diffModel, AuthorDocumentModel leftAdm, AuthorDocumentModel rightAdm)
      throws BadLocationException {
    AuthorDocumentController leftController = leftAdm.getAuthorDocumentController();
    AuthorDocumentController rightController = rightAdm.getAuthorDocumentController();
    
    // The merge controller takes the right controller before the left one. Each copy below passes
    // the right-side interval first and the left-side interval second.
    MergeController mergeController = new MergeController(diffModel, rightController, leftController);
    List<DiffIntervalsPair> diffsToCopy = getSecondLevelDiffsToCopy(diffId, diffModel);
    
    for (DiffIntervalsPair diff : diffsToCopy) {
      // Diffs already merged are skipped, so copying the same ID again does not apply the change a
      // second time.
      if (!diffModel.isAlreadyMerged(diff)) {
        // The diff is taken out of the model before its text is copied.
        diffModel.removeDiffs(Arrays.asList(new IntervalsPair[]{diff}));
        mergeController.copy(diff.getInterval(IntervalsPair.Side.RIGHT), diff.getInterval(IntervalsPair.Side.LEFT), false);
      }
    }
  }

  /**
   * Get the diffs to copy.
   * 
   * @param diffId The diff ID. For a parent diff, all its second level diffs are returned.
   * @param diffModel  The diff model.
   * 
   * @return The list of diffs to copy.
   */
  private List<DiffIntervalsPair> getSecondLevelDiffsToCopy(String diffId, DiffModelImpl diffModel) {
    List<DiffIntervalsPair> toReturn = new ArrayList<>();
    
    // For example, "3.2" names a single second-level diff and gives at most one entry, while "3"
    // gives every diff whose parent ID is "3".
    if (isIdOfSecondLevelDiff(diffId)) {
      // An unknown second-level ID leaves the list empty, so nothing is copied.
      diffModel.findDiffById(diffId).ifPresent(toReturn::add);
    } else {
      // Get the diffs to copy
      List<DiffIntervalsPair> secondLevelDiffs = diffModel.findDiffsByParentId(diffId);
      toReturn.addAll(secondLevelDiffs);
    }
    return toReturn;
  }

  /**
   * 
   * @param diffId  A diff ID.
   * @return <code>true</code> if the diff id refers to a second level diff.
   */
  private boolean isIdOfSecondLevelDiff(String diffId) {
    // Any ID that contains a dot counts as second-level; a null ID throws NullPointerException
    // here.
    return diffId.contains(".");
  }

}
