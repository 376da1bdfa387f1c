package com.valtevik.webapp.diff.operations;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webapp.diff.DiffDocumentsLinker;
import com.valtevik.webapp.diff.DiffDocumentsLinker.DiffBaseData;
import com.valtevik.webapp.diff.DiffPerformer;
import com.valtevik.webapp.diff.DiffPerformer.DiffNotLicensedException;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.model.DiffModelStorage;
import com.valtevik.webapp.diff.model.ParentDiffInterval;
import com.valtevik.webapp.diff.operations.ComputeDiffsOperation.DiffOperationResponse;
import com.valtevik.webapp.diff.operations.ComputeDiffsOperation.DiffOperationSuccessResponse;
import com.valtevik.webapp.diff.operations.ComputeDiffsOperation.DiffResponseStatus;
import com.valtevik.webapp.diff.operations.parentdescriptor.AllDifferences;
import com.valtevik.webapp.diff.operations.parentdescriptor.DiffDescriptorsUtil;

import java.io.IOException;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;
import ro.dalvetec.exml.plugin.PluginContext;

/**
 * Servlet used to return the associated differences for a document identified by provided id.
 *
 */
public class ComputeDiffsServlet extends ServletPluginExtension {
  
  /**
   * The logger. 
   */
  @SuppressWarnings("hiding")
  private static final Logger log = LoggerFactory.getLogger(ComputeDiffsServlet.class);

  /**
   * The store holding documents that can be diffed. 
   */
  @PluginContext
  private DiffDocumentsStore diffDocumentsStore;

  
  /* (non-Javadoc)
   * @see ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletPluginExtension#getPath()
   */
  @Override
  public String getPath() {
    // Requests reach this servlet under this path segment, so clients must use the same value.
    return "compute-diffs";
  }

  /**
   * Expects a "docId" parameter naming a document already put in the store. Failures caught in
   * computeDiffResponse are sent as a JSON body, so the status is 200 for them as well.
   */
  public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    String docId = req.getParameter("docId");
    // The document model which was linked to the diff document to obtain the links
    AuthorDocumentModel leftDocumentModel = diffDocumentsStore.getDocument(docId);
    
    // The right and base documents will be computed so the editing sessions will be associated to left document.
    DiffDocumentsLinker documentsLinker = new DiffDocumentsLinker(leftDocumentModel);
    
    // The right and base document models
    AuthorDocumentModel rightDocumentModel = documentsLinker.getPair();
    // Empty when there is no base document, which makes this a two-way diff.
    Optional<DiffBaseData> baseDocumentOpt = documentsLinker.getBase();

    String responseStr = computeSerializedDiffResponse(leftDocumentModel, rightDocumentModel, baseDocumentOpt);

    // Status, content type and encoding are set before getWriter() so that the body is written as
    // UTF-8.
    resp.setStatus(HttpServletResponse.SC_OK);
    resp.setHeader("Content-Type", "application/json; charset=utf-8");
    resp.setCharacterEncoding("UTF-8");
    resp.getWriter().write(responseStr);
    resp.getWriter().flush();
  }

  /**
   * Compute the diffs and return them as a serialized JSON response body that holds enough information to compute the all diff panels.
   * 
   * @param leftDocumentModel The left document.
   * @param rightDocumentModel The right document.
   * @param baseDocumentOpt The base document (if 3way diff).
   * @return Information collected during diff, serialized to a JSON string.
   * @throws JsonProcessingException
   */
  String computeSerializedDiffResponse(
      AuthorDocumentModel leftDocumentModel,
      AuthorDocumentModel rightDocumentModel,
      Optional<DiffBaseData> baseDocumentOpt)
          throws JsonProcessingException {
    // Compute the actual diffs.
    DiffOperationResponse response = computeDiffResponse(leftDocumentModel, rightDocumentModel, baseDocumentOpt);

    // Serialize the response.
    ObjectMapper mapper = new ObjectMapper();
    // The JSON fields come from the response getters. For example, a failure response adds
    // "message" and a stale-document response adds "staleDoc": true.
    String responseStr = mapper.writeValueAsString(response);
    return responseStr;
  }

  /**
   * Computes the diffs and store them in a DiffModel that is then used to determine all the necessary diff information to compute the diff panels.
   * 
   * @param leftDocumentModel The left document.
   * @param rightDocumentModel The right document.
   * @param baseDocumentOpt The base document (if 3way diff).
   * @return Information collected during diff signaled to the diff panels.
   */
  ComputeDiffsOperation.DiffOperationResponse computeDiffResponse(
      AuthorDocumentModel leftDocumentModel,
      AuthorDocumentModel rightDocumentModel,
      Optional<DiffBaseData> baseDocumentOpt) {
    // Each expected exception is mapped to a response. RuntimeExceptions are not caught here and
    // reach the caller.
    DiffOperationResponse response;

    try {
      response = computeDiff(leftDocumentModel, rightDocumentModel, baseDocumentOpt);
    } catch (IOException | DiffException e) {
      // Only a generic message goes to the client; the exception details stay in the log.
      log.warn(e.getMessage(), e);
      response = new DiffOperationFailureResponse("Unable to perform diff.");
    } catch (DiffNotLicensedException e) {
      // A missing license is an expected outcome, so it is logged at info and its message is
      // passed to the client.
      log.info(e.getMessage(), e);
      response = new DiffOperationFailureResponse(e.getMessage());
    } catch (ConcurrentAuthorDocModificationException e) {
      // A content change occurred while the diff operation was running.
      response = new DiffOperationModelChangedResponse();
    }

    return response;
  }

  /**
   * Perform a diff used the given document models (left & right) and the base model if provided and return the diff information.
   * 
   * @param leftDocumentModel Left document model.
   * @param rightDocumentModel Right document model.
   * @param baseDocumentOpt Base document model (if triple diff).
   * 
   * @return The response with all the necessary diff data collected.
   * 
   * @throws ConcurrentAuthorDocModificationException
   * @throws DiffNotLicensedException
   * @throws DiffException
   * @throws IOException
   */
  private DiffOperationSuccessResponse computeDiff(
      AuthorDocumentModel leftDocumentModel,
      AuthorDocumentModel rightDocumentModel,
      Optional<DiffDocumentsLinker.DiffBaseData> baseDocumentOpt
      ) throws ConcurrentAuthorDocModificationException, DiffNotLicensedException, DiffException, IOException {
    // There are some cases when document offset information may change, e.g. when loading a document and applying the additional Javascript that
    // results in content modification. We must watch for such documents.
    EditingSessionContext editingContext = leftDocumentModel.getAuthorAccess().getEditorAccess().getEditingContext();
    // Records the left document's modification timestamp before any diff work. Each later
    // comparison with editingContext detects edits made in the meantime. Only the left document's
    // context is watched.
    long timestampBefore = AuthorDocumentLastModificationTimestampTracker.installOnce(leftDocumentModel);

    DiffPerformer diffPerformer = new DiffPerformer();

    DiffModelImpl diffModel;
    try {
      // A license failure is rethrown without the timestamp check. Other failures become a
      // stale-document signal only when the timestamp has moved; otherwise the original error
      // propagates.
      diffModel = computeDiffModel(leftDocumentModel, rightDocumentModel, baseDocumentOpt, diffPerformer);
    } catch (DiffNotLicensedException e) {
      // Rethrow so it is handled in the calling method.
      throw e;
    } catch (IOException | DiffException | RuntimeException e) {
      if (timestampBefore != AuthorDocumentLastModificationTimestampTracker.getLastModificationTimestamp(editingContext)) {
        // A content change occurred while the diff operation was running.
        throw new ConcurrentAuthorDocModificationException();
      }

      // Something terrible happened while computing the diffs. Just propagate the exception up for now. This will most probably be transformed into a
      // server error.
      throw e;
    }

    // Check if this was a "dirty" diff due to the document being modified
    // while the diff operation was running. If it was then this diff is of no use anymore.
    if (timestampBefore != AuthorDocumentLastModificationTimestampTracker.getLastModificationTimestamp(editingContext)) {
      // A diff that completed still has no use if the document changed while it ran.
      throw new ConcurrentAuthorDocModificationException();
    }

    // Highlight offsets are resolved against the live documents, so this step can also fail or go
    // stale after the diff itself succeeded.
    AllDifferences leftDiffs;
    AllDifferences rightDiffs;
    try {
      leftDiffs = findParentDiffHighlights(leftDocumentModel, diffModel, IntervalsPair.Side.LEFT);
      rightDiffs = findParentDiffHighlights(rightDocumentModel, diffModel, IntervalsPair.Side.RIGHT);
    } catch (RuntimeException e) {
      // One thing that can happen here is the SS throwing RuntimeExceptions because it got offsets that do not correspond to the actual nodes.
      if (timestampBefore != AuthorDocumentLastModificationTimestampTracker.getLastModificationTimestamp(editingContext)) {
        // A content change occurred while the diff operation was running.
        throw new ConcurrentAuthorDocModificationException();
      }

      // Something terrible happened while computing the diffs. Just propagate the exception up for now. This will most probably be transformed into a
      // server error.
      throw e;
    }

    // The model is stored and returned only if the document is still unchanged after the highlight
    // step.
    if (timestampBefore == AuthorDocumentLastModificationTimestampTracker.getLastModificationTimestamp(editingContext)) {
      // Don't put the diff model in a document related storage because the documents can be closed or changed
      // whenever.
      DiffModelStorage leftStorage = new DiffModelStorage(leftDocumentModel.getAuthorAccess().getEditorAccess().getEditingContext());
      // The same model instance is stored for both sides, not a copy per side.
      DiffModelStorage rightStorage = new DiffModelStorage(rightDocumentModel.getAuthorAccess().getEditorAccess().getEditingContext());
      // Put the diff model in both storages so they two document can retrieve it (for example when computing
      // differences above paragraph height)
      leftStorage.storeTempDiffModel(diffModel);
      rightStorage.storeTempDiffModel(diffModel);

      DiffResponseStatus status = diffPerformer.computeResponseStatus(leftDocumentModel, rightDocumentModel, baseDocumentOpt, diffModel);
      DiffOperationSuccessResponse toReturn = new DiffOperationSuccessResponse(
          status,
          leftDiffs,
          rightDiffs, diffModel.getDifferencesDescriptors());
      return toReturn;
    } else {
      // A content change occurred while the diff operation was running.
      throw new ConcurrentAuthorDocModificationException();
    }
  }

  /**
   * Perform a diff used the given document models (left & right) and the base model if provided and return the diff  model.
   *
   * @param leftDocumentModel Left document model.
   * @param rightDocumentModel Right document model.
   * @param baseDocumentOpt Base document model (if triple diff).
   * 
   * @param diffPerformer The diff performer.
   * 
   * @return The diff model with all computed diffs.
   * 
   * @throws DiffException Diff exception.
   * @throws IOException I/O exception.
   * @throws DiffNotLicensedException The diff add-on is not licensed.
   */
  protected DiffModelImpl computeDiffModel(
      AuthorDocumentModel leftDocumentModel,
      AuthorDocumentModel rightDocumentModel,
      Optional<DiffBaseData> baseDocumentOpt,
      DiffPerformer diffPerformer) throws DiffException, IOException, DiffNotLicensedException {
    // Protected and separate from computeDiff so a subclass can replace the diff computation while
    // the timestamp checks around it still apply.
    return diffPerformer.computeDiffsModel(leftDocumentModel, rightDocumentModel, baseDocumentOpt);
  }

  /**
   * Finds the diff parent highlights data for the whole given document.
   *
   * @param authorDocumentModel Document to use for diff.
   * @param diffModel    The results of DIFF
   * @param side        The side of diff.
   * @return The position where to add highlights and the attributes.
   */
  protected AllDifferences findParentDiffHighlights(AuthorDocumentModel authorDocumentModel, DiffModelImpl diffModel,  IntervalsPair.Side side) {
    List<ParentDiffInterval> left = diffModel.getParentDiffIntervals(side);
    // The flag is true only for the LEFT side. The "left" variable holds the intervals of
    // whichever side was requested.
    return DiffDescriptorsUtil.getDiffHighlightsInfo(left, authorDocumentModel, side == IntervalsPair.Side.LEFT);
  }
}
