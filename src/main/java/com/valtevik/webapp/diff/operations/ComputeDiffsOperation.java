package com.valtevik.webapp.diff.operations;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webapp.diff.DiffDocumentsLinker;
import com.valtevik.webapp.diff.DiffPerformer;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.model.DiffModelStorage;
import com.valtevik.webapp.diff.model.ParentDiffInterval;
import com.valtevik.webapp.diff.operations.descriptors.DifferenceDescriptor;
import com.valtevik.webapp.diff.operations.parentdescriptor.AllDifferences;
import com.valtevik.webapp.diff.operations.parentdescriptor.DiffDescriptorsUtil;
import com.valtevik.webapp.diff.operations.parentdescriptor.Differences;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation used to compute differences between two documents.
 */
@WebappRestSafe
public class ComputeDiffsOperation extends AuthorOperationWithResult {
  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(ComputeDiffsOperation.class);

  public static final String DIFF_INTERVALS_ATTR = "diff_intervals_attr";


  public enum DiffResponseStatus {
    /**
     * Response that indicates no diff result
     * because we could no load the base document.
     */
    RESPONSE_FAIL_TO_LOAD_BASE("fail-load-base"),
    /**
     * Response that indicates no diff result.
     */
    RESPONSE_NO_DIFF("no-diff"),
    /**
     * Response that indicates that there is no author diff.
     */
    RESPONSE_NO_AUTHOR_DIFF("no-author-diff"),
    /**
     * Response that indicates that there are no significant changes.
     */
    NO_SIGNIFICANT_CHANGES("no-significant-changes"),
    RESPONSE_SUCCESS("success");
    /**
     * The status that is actually sent in response.
     */
    public final String status;

    DiffResponseStatus(String status) {
      this.status = status;
    }

    /**
     * With JsonValue, Jackson writes the enum as its status string, so RESPONSE_SUCCESS becomes
     * "success" rather than the constant name.
     */
    @Override
    @JsonValue
    public String toString() {
      return status;
    }
  }

  /**
   * Response of the diff operation.
   */
  public static class DiffOperationResponse {
    /**
     * <code>true</code> on success(we can perform the diff), <code>false</code> otherwise.
     */
    private final boolean success;

    public DiffOperationResponse(boolean success) {
      this.success = success;
    }

    public boolean isSuccess() {
      return success;
    }
  }

  /**
   * Successful diff operation response that also carries the differences.
   */
  public static class DiffOperationSuccessResponse extends DiffOperationResponse {
    /**
     * The status of responses.
     */
    private final DiffResponseStatus status;
    /**
     * Differences in the left document.
     */
    private final Differences leftDiffsDescriptors;
    /**
     * Differences in the right document.
     */
    private final Differences rightDiffsDescriptors;
    /**
     * The difference descriptors.
     */
    private final Map<String, Map<String, List<DifferenceDescriptor>>> differencesDescriptors;

    /**
     * Constructor.
     *
     * @param status               The status of responses, explaining what we could do for the user.
     * @param leftDiffsDescriptors The diff descriptors of the left document.
     * @param rightDiffsDescriptors The diff descriptors of the right document.
     * @param differencesDescriptors The difference descriptors.
     */
    public DiffOperationSuccessResponse(
        DiffResponseStatus status,
        Differences leftDiffsDescriptors,
        Differences rightDiffsDescriptors,
        Map<String, Map<String, List<DifferenceDescriptor>>> differencesDescriptors) {
      // A success response always carries true, even when the status reports no diff or no
      // significant changes.
      super(true);
      this.status = status;
      this.leftDiffsDescriptors = leftDiffsDescriptors;
      this.rightDiffsDescriptors = rightDiffsDescriptors;
      this.differencesDescriptors = differencesDescriptors;
    }

    public DiffResponseStatus getStatus() {
      return status;
    }

    public Differences getLeftDiffsDescriptors() {
      return leftDiffsDescriptors;
    }

    public Differences getRightDiffsDescriptors() {
      return rightDiffsDescriptors;
    }

    public Map<String, Map<String, List<DifferenceDescriptor>>> getDifferencesDescriptors() {
      return differencesDescriptors;
    }
  }

  @Override
  public String doOperation(
      AuthorDocumentModel leftDocumentModel,
      ArgumentsMap args) throws AuthorOperationException {

    // Diff failures come back as a response object rather than an exception. Only a serialization
    // failure below throws.
    DiffOperationResponse response = doOperationInternal(leftDocumentModel);

    try {
      // The runtime subclass is serialized, so a success response also includes the status and
      // descriptors.
      ObjectMapper objectMapper = new ObjectMapper();
      return objectMapper.writeValueAsString(response);
    } catch (IOException e) {
      log.warn(e.getMessage(), e);
      throw new AuthorOperationException("Cannot serialize diff result.", e);
    }
  }

  DiffOperationResponse doOperationInternal(AuthorDocumentModel leftDocumentModel) {
    // The right document and the optional base are both resolved from the left model.
    DiffDocumentsLinker documentsLinker = new DiffDocumentsLinker(leftDocumentModel);


    AuthorDocumentModel rightDocumentModel = documentsLinker.getPair();

    Optional<DiffDocumentsLinker.DiffBaseData> baseDocumentOpt = documentsLinker.getBase();

    return doOperationInternal(leftDocumentModel, rightDocumentModel, baseDocumentOpt);
  }

  /**
   * Computes the diffs and returns their descriptors.
   *
   * @param leftDocumentModel Left Document model.
   * @param rightDocumentModel Right Document model.
   * @param baseDocumentOpt Base Document.
   * @return The diff operation response.
   */
  public DiffOperationResponse doOperationInternal(
      AuthorDocumentModel leftDocumentModel,
      AuthorDocumentModel rightDocumentModel,
      Optional<DiffDocumentsLinker.DiffBaseData> baseDocumentOpt) {

    DiffOperationResponse toReturn;
    try {
      // Compute the diff model.
      DiffPerformer diffPerformer = new DiffPerformer();
      DiffModelImpl diffModel = diffPerformer
          .computeDiffsModel(leftDocumentModel, rightDocumentModel, baseDocumentOpt);

      // The same model instance is stored in both editing contexts, so it can be found from either
      // side.
      new DiffModelStorage(leftDocumentModel.getAuthorAccess().getEditorAccess().getEditingContext())
      .storeTempDiffModel(diffModel);

      new DiffModelStorage(rightDocumentModel.getAuthorAccess().getEditorAccess().getEditingContext())
      .storeTempDiffModel(diffModel);

      List<ParentDiffInterval> left = diffModel.getParentDiffIntervals(IntervalsPair.Side.LEFT);
      // Left passes true and right passes false; keep the flag matched to its side.
      AllDifferences leftDiffs =
          DiffDescriptorsUtil.getDiffHighlightsInfo(left, leftDocumentModel, true);

      List<ParentDiffInterval> right = diffModel.getParentDiffIntervals(IntervalsPair.Side.RIGHT);
      AllDifferences rightDiffs =
          DiffDescriptorsUtil.getDiffHighlightsInfo(right, rightDocumentModel, false);

      // The status is computed after storing, so the model is stored even when the status reports
      // no differences.
      DiffResponseStatus status = diffPerformer.computeResponseStatus(leftDocumentModel, rightDocumentModel,
          baseDocumentOpt,
          diffModel);

      toReturn =
          new DiffOperationSuccessResponse(status, leftDiffs, rightDiffs, diffModel.getDifferencesDescriptors());


    } catch (IOException | DiffException e) {
      log.warn(e.getMessage(), e);
      toReturn = new DiffOperationFailureResponse("Unable to perform diff.");
    } catch (DiffPerformer.DiffNotLicensedException e) {
      toReturn = new DiffOperationFailureResponse(e.getMessage());
    }

    return toReturn;
  }

}
