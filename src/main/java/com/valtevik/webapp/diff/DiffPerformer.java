package com.valtevik.webapp.diff;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.valtevik.webapp.diff.model.DiffModelBuilder;
import com.valtevik.webapp.diff.model.DiffModelImpl;
import com.valtevik.webapp.diff.operations.ComputeDiffsOperation;
import com.valtevik.webapp.diff.operations.descriptors.DifferencesDescriptorsDetector;
import com.valtevik.webapp.diff.parent.ParentDiffsProvider;
import com.valtevik.webapp.diff.parent.diffs.ParentDiff;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.diff.api.AuthorDifferencePerformer;
import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.merge.api.IntervalsPair;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;

/**
 * Performs diff operations.
 */
public class DiffPerformer {
  
  /**
   * Shared by all instances; failures reading the raw bytes are logged through it.
   */
  private static final Logger log = LoggerFactory.getLogger(DiffPerformer.class);
  
  /**
   * Thrown when the compare utility cannot create an author diff performer. It keeps only the
   * message of the DiffException, not the exception itself.
   */
  public static class DiffNotLicensedException extends Exception {

    /**
     * serial UID
     */
    private static final long serialVersionUID = -5153555074772929251L;

    public DiffNotLicensedException(String message) {
      super(message);
    }
  }
  
  /**
   * Performs differences.
   */
  private AuthorDifferencePerformer diffPerformer;
  
  /**
   * Constructor.
   * @throws DiffNotLicensedException 
   */
  public DiffPerformer() throws DiffNotLicensedException {
    // The performer is created once and reused by every performDiff call on this instance. Each
    // call overwrites the base and the documents to compare.
    try {
      diffPerformer = PluginWorkspaceProvider.getPluginWorkspace().getCompareUtilAccess().createAuthorDiffPerformer();
    } catch (DiffException e) {
      throw new DiffNotLicensedException(e.getMessage());
    }
  }

  /**
   * Compute the diffs model between to author documents.
   * 
   * @param leftDocumentModel
   *          The left document.
   * @param rightDocumentModel
   *          The right documents.
   * @param baseOpt Base document, if any.
   * 
   * @return The diffs model containing the differences between the given documents.
   * 
   * @throws DiffException
   * 
   * @throws DiffNotLicensedException
   *           Diff not licensed.
   */
  public DiffModelImpl computeDiffsModel(
      AuthorDocumentModel leftDocumentModel, AuthorDocumentModel rightDocumentModel,
      Optional<DiffDocumentsLinker.DiffBaseData> baseOpt)
      throws DiffException, IOException, DiffNotLicensedException {
    // A base that was requested but failed to load is treated like no base. The right document
    // then acts as base, so the comparison is two-way.
    AuthorDocumentModel baseDocumentModel;
    if (baseOpt.isPresent() && !baseOpt.get().isLoadFailed()) {
      baseDocumentModel = baseOpt.get().getAuthorDocumentModel();
    } else {
      baseDocumentModel = rightDocumentModel;
    }
    List<ParentDiff> parentDiffs = performDiff(leftDocumentModel, rightDocumentModel, baseDocumentModel);

    DifferencesDescriptorsDetector diffsDescriptorsDetector;

    // The descriptor detector gets the requested base model even when loading it failed. With no
    // base, it gets null.
    if (baseOpt.isPresent()) {
      diffsDescriptorsDetector = new DifferencesDescriptorsDetector(leftDocumentModel, rightDocumentModel,
          baseOpt.get().getAuthorDocumentModel());
    } else {
      diffsDescriptorsDetector = new DifferencesDescriptorsDetector(leftDocumentModel,
          rightDocumentModel, null);
    }
    // Left intervals are sticky, so they follow edits made to the left document after the diff is
    // computed.
    DiffModelImpl diffModel = new DiffModelBuilder().
        useStickyIntervalsOnLeft().
        setLeftDocument(leftDocumentModel).
        buildFromDifferenceParents(parentDiffs, diffsDescriptorsDetector);
    
    return diffModel;
  }
  
  /**
   * Compute the response status to be sent to client.
   * 
   * @param leftDocumentModel     The left document.
   * @param rightDocumentModel    The right document.
   * @param baseOpt               The possible optional base document. 
   * @param diffModel             The model.
   * @return the response status.
   */
  public ComputeDiffsOperation.DiffResponseStatus computeResponseStatus(AuthorDocumentModel leftDocumentModel,
      AuthorDocumentModel rightDocumentModel,
      Optional<DiffDocumentsLinker.DiffBaseData> baseOpt,
      DiffModelImpl diffModel) {
    ComputeDiffsOperation.DiffResponseStatus status;
    // No parent differences means the author view shows nothing. Comparing the raw bytes then
    // tells identical files apart from files whose differences the author diff does not show.
    if (diffModel.getParentDiffIntervals(IntervalsPair.Side.LEFT).isEmpty()) {
      try {
        byte[] leftBytesOrigEncoding = getBytesOriginalEncoding(leftDocumentModel);
        byte[] rightBytesOrigEncoding = getBytesOriginalEncoding(rightDocumentModel);
        if (Arrays.equals(leftBytesOrigEncoding, rightBytesOrigEncoding)) {
          status = ComputeDiffsOperation.DiffResponseStatus.RESPONSE_NO_DIFF;
        } else {
          status = ComputeDiffsOperation.DiffResponseStatus.RESPONSE_NO_AUTHOR_DIFF;
        }
      } catch (IOException e) {
        // Use this as the failsafe case.
        log.warn(e.getMessage(), e);
        // If the bytes cannot be read, the status is "no author diff" rather than claiming the
        // files are identical.
        status = ComputeDiffsOperation.DiffResponseStatus.RESPONSE_NO_AUTHOR_DIFF;
      }

    } else if (baseOpt.isPresent() && baseOpt.get().isLoadFailed()) {
      status = ComputeDiffsOperation.DiffResponseStatus.RESPONSE_FAIL_TO_LOAD_BASE;
    } else {
      status = ComputeDiffsOperation.DiffResponseStatus.RESPONSE_SUCCESS;
    }
    return status;
  }
  
  /**
   * @param docModel The doc model.
   * 
   * @return  The bytes from the given model based on its original encoding.
   * @throws IOException Fail to read the data in the original encoding.
   */
  private byte[] getBytesOriginalEncoding(AuthorDocumentModel docModel) throws IOException {
    // Compares the editor's content stream, not the parsed document. A null stream raises
    // NullPointerException, and the stream is closed on every path.
    WSEditor wsEditor = docModel.getWSEditor();
    try(InputStream contentStream = 
        Preconditions.checkNotNull(wsEditor.createContentInputStream())){
      return ByteStreams.toByteArray(contentStream);
    }
  }

  /**
   * Performs diff operations.
   * 
   * @param leftDocument The left model.
   * @param rightDocument The right model.
   * @param base The base.
   * 
   * @return the list of differences between the given docs.
   * @throws DiffException diff error
   * @throws IOException diff error
   */
  @VisibleForTesting
  public List<ParentDiff> performDiff(AuthorDocumentModel leftDocument, AuthorDocumentModel rightDocument,
      AuthorDocumentModel base)
      throws DiffException, IOException {
    // The base must be set before the documents to compare. Passing the right document as base
    // gives a two-way diff.
    diffPerformer.setBaseDocument(base.getAuthorAccess());
    diffPerformer.setDocumentsToCompare(leftDocument.getAuthorAccess(), rightDocument.getAuthorAccess());
    List<Difference> diffs = diffPerformer.performDiff(null);

    // Groups the raw differences into parent diffs over the left and right documents.
    ParentDiffsProvider parentsProvider = new ParentDiffsProvider(leftDocument, rightDocument, diffs);
    return parentsProvider.getParentDiffs();
  }

  /**
   * Performs diff operations.
   * 
   * @param leftDocument The left model.
   * @param rightDocument The right model.
   * 
   * @return the list of differences between the given docs.
   * @throws DiffException diff error
   * @throws IOException diff error
   */
  @VisibleForTesting
  public List<ParentDiff> performDiff(AuthorDocumentModel leftDocument, AuthorDocumentModel rightDocument)
      throws DiffException, IOException {
    // The right document doubles as the base, matching computeDiffsModel when there is no base.
    return performDiff(leftDocument, rightDocument, rightDocument);
  }
}
