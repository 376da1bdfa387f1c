package com.valtevik.webapp.diff;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.TextNode;
import com.valtevik.webapp.diff.operations.ComputeDiffsOperation.DiffOperationResponse;
import com.valtevik.webapp.diff.operations.ComputeDiffsOperation.DiffResponseStatus;
import com.valtevik.webapp.diff.operations.DiffOperationFailureResponse;
import com.valtevik.webapp.diff.operations.TextDiffOperationSuccessResponse;
import com.valtevik.webapp.diff.operations.parentdescriptor.AllTextDifferences;
import com.valtevik.webapp.diff.operations.parentdescriptor.TextDiffDescriptor;
import com.valtevik.webapp.diff.operations.parentdescriptor.TextParentDiffDescriptor;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import ro.dalvetec.diff.api.DiffException;
import ro.dalvetec.diff.api.DiffOptions;
import ro.dalvetec.diff.api.DiffProgressListener;
import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferencePerformer;
import ro.dalvetec.diff.factory.CannotHandleException;
import ro.dalvetec.diff.text.DiffEntry;
import ro.dalvetec.diff.ui.files.DiffParentEntry;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.ServletPluginExtension;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.ServletException;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletRequest;
import ro.dalvetec.ecss.extensions.api.webapp.plugin.servlet.http.HttpServletResponse;
import ro.dalvetec.exml.workspace.api.PluginWorkspaceProvider;

/**
 * Servlet used to perform the text diff of two documents.
 */
public class ComputeTextDiffsServlet extends ServletPluginExtension {

  @Override
  public String getPath() {
    // The plugin serves this servlet under this path.
    return "compute-text-diffs";
  }

  @Override
  public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

    ObjectMapper mapper = new ObjectMapper();
    // The request body must be a JSON object.
    JsonNode tree = mapper.readTree(req.getInputStream());

    // Both editor contents are required and must be JSON strings. If one is missing, asText below
    // throws a NullPointerException. A non-string value fails this cast.
    TextNode leftDoc = (TextNode) tree.get("leftEditorContent");
    TextNode rightDoc = (TextNode) tree.get("rightEditorContent");
    JsonNode baseDocNode = tree.get("baseEditorContent");
    String baseDocText = null;
    // An absent key and an explicit JSON null both mean that there is no base.
    if (baseDocNode != null && ! (baseDocNode instanceof NullNode)) {
      baseDocText = ((TextNode) baseDocNode).asText();
    }

    // Missing boolean flags default to false.
    boolean failedToLoadBase = tree.get("failedToLoadBase") != null && tree.get("failedToLoadBase").asBoolean();
    // Avoid NullPointerException.
    TextNode contentTypeNode = (TextNode) tree.get("contentType");
    String contentType = contentTypeNode != null ? contentTypeNode.asText() : null;

    boolean ignoreWhitespaces =
        tree.get("ignoreWhitespaces") != null && tree.get("ignoreWhitespaces").asBoolean();
    String responseStr = computeSerializedDiffResponse(leftDoc.asText(), rightDoc.asText(),
        Optional.ofNullable(baseDocText), failedToLoadBase, contentType, ignoreWhitespaces);
    // Write the response message, in an HTTP 200 OK response.
    resp.setStatus(HttpServletResponse.SC_OK);
    resp.setHeader("Content-Type", "application/json; charset=utf-8");
    // Set UTF-8 charset to be able to display any characters
    resp.setCharacterEncoding("UTF-8");
    resp.getWriter().write(responseStr);
    resp.getWriter().flush();
  }

  /**
   * The result is serialized with Jackson, so the response classes must be serializable by a
   * default ObjectMapper.
   */
  String computeSerializedDiffResponse(
      String leftDocument,
      String rightDocument,
      Optional<String> baseDocumentOpt,
      boolean failedToLoadBase,
      String contentType,
      boolean ignoreWhitespaces)
      throws JsonProcessingException {
    DiffOperationResponse response = computeDiff(
        leftDocument, rightDocument, baseDocumentOpt, failedToLoadBase, contentType, ignoreWhitespaces);

    ObjectMapper mapper = new ObjectMapper();
    String responseStr = mapper.writeValueAsString(response);
    return responseStr;
  }

  /**
   * Perform the diff operation using the oXygen API.
   * 
   * @param leftDocument The contents of the left document.
   * @param rightDocument The contents of the right document.
   * @param baseDocumentOpt The contents of the base document. Can be empty.
   * @param failedToLoadBase TRUE if it is known that the load of the base failed.
   * 
   * @return The diff response.
   */
  public DiffOperationResponse computeDiff(String leftDocument, String rightDocument, Optional<String> baseDocumentOpt,
      boolean failedToLoadBase) {    
    // The overloads pass null for the content type, which becomes text/plain below, and false for
    // ignoring whitespace.
    return computeDiff(leftDocument, rightDocument, baseDocumentOpt, failedToLoadBase, null, false);
  }

  /**
   * Perform the diff operation using the oXygen API.
   * 
   * @param leftDocument The contents of the left document.
   * @param rightDocument The contents of the right document.
   * @param baseDocumentOpt The contents of the base document. Can be empty.
   * @param failedToLoadBase TRUE if it is known that the load of the base failed.
   * @param ignoreWhitespaces Ignore white spaces when computing the diff.
   * 
   * @return The diff response.
   */
  public DiffOperationResponse computeDiff(String leftDocument, String rightDocument, Optional<String> baseDocumentOpt,
      boolean failedToLoadBase, boolean ignoreWhitespaces) {    
    return computeDiff(leftDocument, rightDocument, baseDocumentOpt, failedToLoadBase, null, ignoreWhitespaces);
  }

  /**
   * Perform the diff operation using the oXygen API.
   * 
   * @param leftDocument The contents of the left document.
   * @param rightDocument The contents of the right document.
   * @param baseDocumentOpt The contents of the base document. Can be empty.
   * @param failedToLoadBase TRUE if it is known that the load of the base failed.
   * @param contentType The MIME type of the diffed files.
   * 
   * @return The diff response.
   */
  public DiffOperationResponse computeDiff(String leftDocument, String rightDocument, Optional<String> baseDocumentOpt,
      boolean failedToLoadBase, String contentType) {    
    return computeDiff(leftDocument, rightDocument, baseDocumentOpt, failedToLoadBase, contentType, false);
  }

  /**
   * Perform the diff operation using the oXygen API.
   * 
   * @param leftDocument The contents of the left document.
   * @param rightDocument The contents of the right document.
   * @param baseDocumentOpt The contents of the base document. Can be empty.
   * @param failedToLoadBase TRUE if it is known that the load of the base failed.
   * @param contentType The MIME type of the diffed files.
   * @param ignoreWhitespaces Ignore white spaces when computing the diff.
   * 
   * @return The diff response.
   */
  public DiffOperationResponse computeDiff(String leftDocument, String rightDocument, Optional<String> baseDocumentOpt,
      boolean failedToLoadBase, String contentType, boolean ignoreWhitespaces) {   
    // Identical texts skip the diff engine entirely. In that case, the base and the
    // failedToLoadBase flag are ignored.
    if (leftDocument.equals(rightDocument)) {
      // Equal documents
      // There is no difference between them.
      return new TextDiffOperationSuccessResponse(
          DiffResponseStatus.RESPONSE_NO_DIFF, 
          AllTextDifferences.noDifferences(), AllTextDifferences.noDifferences());
    }

    Reader leftContentReader = new StringReader(leftDocument);
    Reader rightContentReader = new StringReader(rightDocument);
    // Without a base, the right document also serves as the base of the three-way diff.
    Reader baseContentReader = new StringReader(baseDocumentOpt.orElse(rightDocument));

    // No system IDs are available for the compared contents.
    String leftSystemId = null;
    String rightSystemId = null;
    String baseSystemId = null;
    String contentTypeForDiff;
    if (contentType != null) {
      contentTypeForDiff = contentType;
    } else {
      // If the content type is null the diff may terminate with exceptions.
      contentTypeForDiff = "text/plain";
    }

    DiffOptions diffOptions = new DiffOptions();
    diffOptions.setAlgorithm(3);
    // The response is built from parent entries and their children. The cast below assumes every
    // returned Difference is a DiffParentEntry. Any other type throws ClassCastException, which
    // the catch does not handle.
    diffOptions.setEnableHierarchicalDiff(true);
    diffOptions.setIgnoreWhitespaces(ignoreWhitespaces);
    // Progress for the diff operation, in the current implementation no need for this.
    DiffProgressListener diffProgressListener = null;

    DiffOperationResponse response = null;
    try {
      DifferencePerformer diffPerformer =
          PluginWorkspaceProvider.getPluginWorkspace().getCompareUtilAccess().createDiffPerformer();
      List<Difference> differences = diffPerformer.performDiff(
          leftContentReader, rightContentReader, baseContentReader, 
          leftSystemId, rightSystemId, baseSystemId, 
          contentTypeForDiff, diffOptions, diffProgressListener);

      List<DiffParentEntry> diffParentEntries = differences.stream()
          .map(DiffParentEntry.class::cast)
          .collect(Collectors.toList());

      response = getDiffsResponse(diffParentEntries, failedToLoadBase, leftDocument, rightDocument, ignoreWhitespaces);
    } catch (DiffException | IOException | CannotHandleException e) {
      e.printStackTrace();
      response = new DiffOperationFailureResponse("Unable to perform diff.");
    }
    
    return response;
  }

  /**
   * Creates the diff descriptors starting from the diff entries.
   * 
   * @param diffParentEntries The diff entries.
   * @param failedToLoadBase TRUE if it is known that the load of the base failed.
   * @param leftDocument The contents of the left file.
   * @param rightDocument The contents of the right file.
   * @param ignoreWhitespaces Ignore white spaces when computing the diff.
   * 
   * @return The diff response holding the left and right differences.
   */
  private static TextDiffOperationSuccessResponse getDiffsResponse(List<DiffParentEntry> diffParentEntries, boolean failedToLoadBase, String leftDocument,
      String rightDocument, boolean ignoreWhitespaces) {
    // Both sides get the same parent ids and the same list of second-level ids, so the client can
    // pair a left interval with its right one by id.
    List<TextParentDiffDescriptor> leftParentDescriptors = new ArrayList<>();
    List<TextParentDiffDescriptor> rightParentDescriptors = new ArrayList<>();
    Map<String, TextDiffDescriptor> leftSecondLevelIntervals = new HashMap<>();
    Map<String, TextDiffDescriptor> rightSecondLevelIntervals = new HashMap<>();
    List<String> secondLevelDiffIds = new ArrayList<>();

    if (diffParentEntries != null) {
      // First level differences are pretty much complete differences.
      // Second level contains the specific differences (like different words).
      for (int i = 0; i < diffParentEntries.size(); i++) {
        DiffParentEntry parentDiff = diffParentEntries.get(i);

        // Child intervals are used here as character offsets [start, end) into the documents. A
        // child whose two chunks are equal after trimming is dropped. Its parent is kept even if
        // all of its children go.
        if (ignoreWhitespaces) {
          for (DiffEntry secondLevelDiff : parentDiff.getChildren()) {
            String leftDiffChunk = leftDocument.substring(secondLevelDiff.getLeftIntervalStart(),
                secondLevelDiff.getLeftIntervalEnd());
            String rightDiffChunk = rightDocument.substring(secondLevelDiff.getRightIntervalStart(),
                secondLevelDiff.getRightIntervalEnd());

            if (leftDiffChunk.trim().equals(rightDiffChunk.trim())) {
              parentDiff.removeChildDiff(secondLevelDiff);
            }
          }
        }

        // Children inherit their parent's between-lines flag for the same side.
        boolean isLeftParentBetweenLines = isDiffBetweenLines(parentDiff, true);
        leftParentDescriptors.add(new TextParentDiffDescriptor(String.valueOf(i),
            String.valueOf(parentDiff.getType()), parentDiff.getLeftIntervalStart(),
            parentDiff.getLeftIntervalEnd(), isLeftParentBetweenLines));

        boolean isRightParentBetweenLines = isDiffBetweenLines(parentDiff, false);
        rightParentDescriptors.add(new TextParentDiffDescriptor(String.valueOf(i),
            String.valueOf(parentDiff.getType()), parentDiff.getRightIntervalStart(),
            parentDiff.getRightIntervalEnd(), isRightParentBetweenLines));

        List<DiffEntry> children = parentDiff.getChildren();
        for (int j = 0; j < children.size(); j++) {
          // The id is "parentIndex.childIndex". For example, the second child of the third parent
          // is "2.1". Indices are taken after the whitespace filtering, so they stay contiguous.
          String secondLevelDiffId = i + "." + j;
          DiffEntry secondLevelDiff = children.get(j);
          secondLevelDiffIds.add(secondLevelDiffId);

          TextDiffDescriptor leftInterval = new TextDiffDescriptor(
              secondLevelDiff.getLeftIntervalStart(), secondLevelDiff.getLeftIntervalEnd(),
              isLeftParentBetweenLines, secondLevelDiff.getType());
          TextDiffDescriptor rightInterval = new TextDiffDescriptor(
              secondLevelDiff.getRightIntervalStart(), secondLevelDiff.getRightIntervalEnd(),
              isRightParentBetweenLines, secondLevelDiff.getType());

          leftSecondLevelIntervals.put(secondLevelDiffId, leftInterval);
          rightSecondLevelIntervals.put(secondLevelDiffId, rightInterval);
        }
      }
    }

    // Just put in-order the diffs info of the second level in a list.
    AllTextDifferences leftDiffs = new AllTextDifferences(leftParentDescriptors, secondLevelDiffIds,
        leftSecondLevelIntervals);
    AllTextDifferences rightDiffs = new AllTextDifferences(rightParentDescriptors, secondLevelDiffIds,
        rightSecondLevelIntervals);

    // Precedence: having no parents wins over a failed base load, which wins over success. Parents
    // emptied by the whitespace filtering still count as changes.
    DiffResponseStatus status = DiffResponseStatus.RESPONSE_SUCCESS;
    if (leftParentDescriptors.isEmpty()) {
      status = DiffResponseStatus.NO_SIGNIFICANT_CHANGES;
    } else if (failedToLoadBase) {
      status = DiffResponseStatus.RESPONSE_FAIL_TO_LOAD_BASE;
    }

    return new TextDiffOperationSuccessResponse(status, leftDiffs, rightDiffs);
  }

  /**
   * Check if a diff is between lines (actual from line1 to line2). The diff is between
   * lines if the two intervals that changed(left and right) have equal start and
   * end(which are line numbers).
   * 
   * @param parentDiff The parent diff.
   * @param isLeft True if we check it on the left interval.
   * 
   * @return True if the left or right parent diff if between lines.
   */
  private static boolean isDiffBetweenLines(DiffParentEntry parentDiff, boolean isLeft) {
    if (isLeft) {
      // An empty interval, for example 5..5, means this side holds nothing at that spot.
      return parentDiff.getLeftIntervalStart() == parentDiff.getLeftIntervalEnd();
    }
    
    return parentDiff.getRightIntervalStart() == parentDiff.getRightIntervalEnd();
  }
}
