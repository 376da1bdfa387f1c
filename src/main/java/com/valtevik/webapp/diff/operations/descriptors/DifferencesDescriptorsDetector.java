package com.valtevik.webapp.diff.operations.descriptors;

import com.valtevik.webapp.diff.operations.CommonPosition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.text.CompoundDiffEntry;
import ro.dalvetec.diff.text.MarkerDiffEntry;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;

/**
 * Responsible for computing the descriptors for a difference.
 */
public class DifferencesDescriptorsDetector {

  /**
   * The document model for the left side of a comparison.
   */
  private AuthorDocumentModel leftDocumentModel;

  /**
   * The document model for the right side of a comparison.
   */
  private AuthorDocumentModel rightDocumentModel;

  /**
   * The document model for the base document in a 3-way comparison, used to
   * check for conflicts
   */
  private AuthorDocumentModel baseDocumentModel;

  /**
   * Construct a detector for the given documents
   * 
   * @param leftDocumentModel  The left document being compared
   * @param rightDocumentModel The right document being compared
   * @param baseDocumentModel  The base document, <code>null</code> if not a 3-way comparison
   */
  public DifferencesDescriptorsDetector(AuthorDocumentModel leftDocumentModel, AuthorDocumentModel rightDocumentModel,
                                        AuthorDocumentModel baseDocumentModel) {
    this.leftDocumentModel = leftDocumentModel;
    this.rightDocumentModel = rightDocumentModel;
    this.baseDocumentModel = baseDocumentModel;
  }

  /**
   * Compute a list of difference descriptors for a text change difference.
   * 
   * @param diff      Differences detected.
   * 
   * @return          The description of the difference between the two
   *                                    areas.
   */
  public List<DifferenceDescriptor> computeDiffsDescriptors(Difference diff) {
    // Output order is fixed: at most one ContentChangeDescriptor first, then the comment
    // descriptors in the order they were found. An empty comment result always yields exactly one
    // content change.
    List<DifferenceDescriptor> toReturn = new ArrayList<>();

    // Compute review comments differences
    List<ReviewCommentDifferenceDescriptor> reviewCommentsDiffsDescriptors =
        computeReviewCommentsDiffsForDiff(diff);

    // Check if there are any content changes
    if (reviewCommentsDiffsDescriptors.isEmpty()) {
      // No review comments differences, so there is a diff that we don't
      // cover with the logic above.
      toReturn.add( new ContentChangeDescriptor());
    } else {
      // There is at least one review comment difference, so check if there
      // are any diff components not covered by comments
      if (diff instanceof CompoundDiffEntry) {
        // A non-compound difference with comment differences produces only comment descriptors,
        // with no content change.
        CompoundDiffEntry composedDiff = (CompoundDiffEntry) diff;
        List<MarkerDiffEntry> markerDiffEntries =
            composedDiff.getMarkerDiffEntries();

        // Without primary content entries, a content change is reported only if some marker entry
        // involves a non-comment marker on either side.
        if (composedDiff.getPrimaryContentDiffEntries().isEmpty()) {
          // Only marker changes, no primary content
          for (MarkerDiffEntry markerDiff : markerDiffEntries) {
            // A marker entry counts as content if either side holds a non-comment marker. Entries
            // whose markers are all comments, or missing on both sides, are covered by the comment
            // descriptors.
            if ((markerDiff.getLeftMarker() != null &&
                 markerDiff.getLeftMarker()
                           .getType() != AuthorPersistentHighlight.PersistentHighlightType.COMMENT)
                || (markerDiff.getRightMarker() != null &&
                    markerDiff.getRightMarker()
                              .getType() != AuthorPersistentHighlight.PersistentHighlightType.COMMENT)) {
              // There are diff differences independent of comments, so a content change diff is created
              toReturn.add( new ContentChangeDescriptor());
              // Found at least one, that's enough
              break;
            }
          }
        } else {
          // There are primary content diffs, so add a content change
          toReturn.add( new ContentChangeDescriptor());
        }
      }
      // Add result of the review comments diff calculation
      toReturn.addAll(reviewCommentsDiffsDescriptors);
    }

    return toReturn;
  }

  /**
   * Compute the comment differences for a difference. The comments are identified
   * as present or missing based on their order between left and right. So the
   * differences are mapped like this:
   * <ul>
   *   <li>left = comment, right = missing   -> comment only on the left</li>
   *   <li>left = missing, right = comment   -> comment only on the right</li>
   *   <li>left = comment, right = comment   -> comment was changed, if not equal</li>
   *   <li>left = missing, right = missing   -> never</li>
   * </ul>
   *
   * @param matchedDiff The difference.
   *
   * @return The descriptors of the comment differences.
   */
  private List<ReviewCommentDifferenceDescriptor> computeReviewCommentsDiffsForDiff(Difference matchedDiff) {
    List<ReviewCommentDifferenceDescriptor> toReturn = new ArrayList<ReviewCommentDifferenceDescriptor>();
    // Do we have a third document, to determine comment conflicts
    boolean isThreeWay = baseDocumentModel != null;

    // Get the comments on each side
    List<AuthorPersistentHighlight> leftCommentsInDiff = getReviewCommentsAt(leftDocumentModel,
        matchedDiff.getLeftIntervalStart(),
        matchedDiff.getLeftIntervalEnd());
    // Both lists keep the order of getAllHighlights. The lcs positions and the extra-comment
    // ranges below are indexes into these lists.
    List<AuthorPersistentHighlight> rightCommentsInDiff = getReviewCommentsAt(rightDocumentModel,
        matchedDiff.getRightIntervalStart(),
        matchedDiff.getRightIntervalEnd());

    // Map each highlight to its trackable id
    List<Long> leftCommentsTrackableIds = leftCommentsInDiff.stream()
                                                            .map(this::getTrackableId)
                                                            .collect(Collectors.toList());
    // Comments are matched across sides by author and timestamp only. Edited text or other
    // properties do not break a match; they are caught later by areCommentsEqual.
    List<Long> rightCommentsTrackableIds = rightCommentsInDiff.stream()
                                                              .map(this::getTrackableId)
                                                              .collect(Collectors.toList());

    // Find a list of common comments by lcs
    List<CommonPosition> commonLeftRightComments =
        lcs(leftCommentsTrackableIds, rightCommentsTrackableIds);

    // Find comments that appear and disappear by iterating the common comment
    // positions and declaring above comments as new on left or right
    for (int i = 0; i < commonLeftRightComments.size(); i++) {
      // Each common pair closes a gap. Unmatched left, then unmatched right comments before it are
      // reported first, then the pair itself. Example: left [A,B,C], right [B,D] gives common
      // (1,0). A is a left extra, then B is compared, then C and D fall to the trailing loops
      // below.
      CommonPosition commonLeftRightPosition = commonLeftRightComments.get(i);
      
      // Find out which left comments are new by iterating the left comment list
      // between the last common comment and this one
      int leftExtraCommentIndexFrom = i == 0 ? 0 : commonLeftRightComments.get(i - 1).getAPosition() + 1;
      // The range from one past the previous common A position up to this one (exclusive) holds
      // the unmatched left comments.
      int leftExtraCommentIndexTo = commonLeftRightPosition.getAPosition();
      for (int leftExtraCommentIndex = leftExtraCommentIndexFrom; leftExtraCommentIndex < leftExtraCommentIndexTo; leftExtraCommentIndex++) {
        AuthorPersistentHighlight leftExtraComment = leftCommentsInDiff.get(leftExtraCommentIndex);
        AuthorPersistentHighlight rightMissingComment = null;

        computeCommentDifference(leftExtraComment, rightMissingComment, matchedDiff, isThreeWay)
            .ifPresent(toReturn::add);
      }
      
      // Find out which right comments are new by iterating the right comment
      // list
      int rightExtraCommentIndexFrom = i == 0 ? 0 : commonLeftRightComments.get(i - 1).getBPosition() + 1;
      // Same gap rule for the right list, using B positions.
      int rightExtraCommentTo = commonLeftRightPosition.getBPosition();
      for (int rightExtraCommentIndex = rightExtraCommentIndexFrom; rightExtraCommentIndex < rightExtraCommentTo; rightExtraCommentIndex++) {
        AuthorPersistentHighlight leftMissingComment= null;
        AuthorPersistentHighlight rightExtraComment = rightCommentsInDiff.get(rightExtraCommentIndex);

        computeCommentDifference(leftMissingComment, rightExtraComment, matchedDiff, isThreeWay)
            .ifPresent(toReturn::add);
      }

      // Get the highlights at the current position
      AuthorPersistentHighlight leftComment = leftCommentsInDiff.get(commonLeftRightPosition.getAPosition());
      // A matched pair yields a descriptor only when their properties differ.
      AuthorPersistentHighlight rightComment = rightCommentsInDiff.get(commonLeftRightPosition.getBPosition());

      // Get the differences between the left and right versions of the common
      // comment. If they are equal, no descriptor is returned.
      computeCommentDifference(leftComment, rightComment, matchedDiff, baseDocumentModel != null)
          .ifPresent(toReturn::add);
    }

    // Extra comments start after the last common comment, or at the start
    // of each comment list if there is no common comment.
    int leftExtraCommentStart = 0;
    int rightExtraCommentStart = 0;
    // With no common comment, every comment on both sides is an extra. With no comments at all,
    // nothing is returned.
    if (!commonLeftRightComments.isEmpty()) {
      CommonPosition lastCommonPosition = commonLeftRightComments.get(commonLeftRightComments.size() - 1);
      leftExtraCommentStart = lastCommonPosition.getAPosition() + 1;
      rightExtraCommentStart = lastCommonPosition.getBPosition() + 1;
    }

    // Process the left extra comments
    for (int leftExtraCommentIndex = leftExtraCommentStart; leftExtraCommentIndex < leftCommentsTrackableIds.size(); leftExtraCommentIndex++) {
      AuthorPersistentHighlight leftExtraComment = leftCommentsInDiff.get(leftExtraCommentIndex);
      AuthorPersistentHighlight rightMissingComment = null;

      computeCommentDifference(leftExtraComment, rightMissingComment, matchedDiff, isThreeWay)
          .ifPresent(toReturn::add);

    }

    // Process the right extra comments
    for (int rightExtraCommentIndex = rightExtraCommentStart; rightExtraCommentIndex < rightCommentsTrackableIds.size(); rightExtraCommentIndex++) {
      AuthorPersistentHighlight rightExtraComment = rightCommentsInDiff.get(rightExtraCommentIndex);
      AuthorPersistentHighlight leftMissingComment = null;

      computeCommentDifference(leftMissingComment, rightExtraComment, matchedDiff, isThreeWay)
          .ifPresent(toReturn::add);
    }
    return toReturn;
  }

  /**
   * Builds the descriptor for a left/right comment pair where either side may be null, but never
   * both. A missing side is recorded with marker id -1. Returns empty only when both comments are
   * present and equal. In three-way mode the difference type decides the side: LEFT_CHANGED or
   * RIGHT_CHANGED name it, and any other type is a COMMENT_CONFLICT.
   */
  private Optional<ReviewCommentDifferenceDescriptor> computeCommentDifference(AuthorPersistentHighlight leftComment,
      AuthorPersistentHighlight rightComment, Difference matchedDiff, boolean isThreeWay)  {

    if (isThreeWay)  {
      // If three way, we don't need to check for changes, rather we check for conflicts
      if (leftComment == null) {
        long leftMarkerId = -1;

        // Callers always pass at least one comment, so both null means an inconsistent call.
        if (rightComment == null) {
          // If both are null, that is a bug
          throw new IllegalArgumentException();
        }

        // Marker ids come from each side's own indexer, so left and right ids are not comparable.
        long rightMarkerId = rightDocumentModel.getMarkersIndexer().getId(rightComment);

        // The comment is only on the right, so it was added or removed
        if (matchedDiff.getType() == DifferenceType.LEFT_CHANGED) {
          // Only the left side changed, so the comment was removed on the left
          return Optional.of(
              new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                  DifferenceDescriptorType.LEFT_COMMENT_REMOVED));
        } else if (matchedDiff.getType() == DifferenceType.RIGHT_CHANGED) {
          // Only the right side changed, so the comment was added on the right
          return Optional.of(
              new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                  DifferenceDescriptorType.RIGHT_COMMENT_ADDED));
        } else {
          // Both sides changed
          return Optional.of(
              new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                  DifferenceDescriptorType.COMMENT_CONFLICT));
        }
      } else {
        long leftMarkerId = leftDocumentModel.getMarkersIndexer().getId(leftComment);

        // The comment is on the left
        if (rightComment == null) {
          long rightMarkerId = -1;

          // A left-only comment is "added" when the left changed and "removed on the right" when
          // the right changed. This mirrors the right-only case above.
          if (matchedDiff.getType() == DifferenceType.LEFT_CHANGED) {
            // Only the left side changed, so the comment was added on the left
            return Optional.of(
                new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                    DifferenceDescriptorType.LEFT_COMMENT_ADDED));
          } else if (matchedDiff.getType() == DifferenceType.RIGHT_CHANGED) {
            // Only the right side changed, so the comment was removed on the right
            return Optional.of(
                new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                    DifferenceDescriptorType.RIGHT_COMMENT_REMOVED));
          } else {
            // Both sides changed
            return Optional.of(
                new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                    DifferenceDescriptorType.COMMENT_CONFLICT));
          }
        } else {
          // Equality is checked before the difference type, so an unchanged comment is never
          // reported, even inside a conflicting difference.
          long rightMarkerId = rightDocumentModel.getMarkersIndexer().getId(rightComment);
          // Both sides have the comment, check if its the same
          if (areCommentsEqual(leftComment, rightComment)) {
            // Same comment on both sides
            return Optional.empty();
          } else if (matchedDiff.getType() == DifferenceType.LEFT_CHANGED)  {
            // The comment that has changed is on the left
            return Optional.of(
                new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                    DifferenceDescriptorType.LEFT_COMMENT_CHANGED));
          } else if (matchedDiff.getType() == DifferenceType.RIGHT_CHANGED)  {
            // The comment that has changed is on the right
            return Optional.of(
                new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                    DifferenceDescriptorType.RIGHT_COMMENT_CHANGED));
          } else {
            // Changed on both sides
            return Optional.of(
                new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                    DifferenceDescriptorType.COMMENT_CONFLICT));
          }
        }
      }
    } else {

      // No three-way, so just determine how the comments are different

      if (leftComment == null) {
        // Two-way mode has no base, so only presence (COMMENT_ON_LEFT / COMMENT_ON_RIGHT) or
        // inequality (COMMENTS_DIFFER) can be stated.
        long leftMarkerId = -1;

        if (rightComment == null) {
          // If both are null, that is a bug
          throw new IllegalArgumentException();
        }

        long rightMarkerId = rightDocumentModel.getMarkersIndexer().getId(rightComment);

        // The comment is only on the right, so it was added or removed
        return Optional.of(
            new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                DifferenceDescriptorType.COMMENT_ON_RIGHT));
      } else {
        long leftMarkerId = leftDocumentModel.getMarkersIndexer().getId(leftComment);

        // The comment is on the left
        if (rightComment == null) {
          long rightMarkerId = -1;

          // The comment is only on the left, so it was added or removed
          return Optional.of(
              new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                  DifferenceDescriptorType.COMMENT_ON_LEFT));
        } else {
          long rightMarkerId = rightDocumentModel.getMarkersIndexer().getId(rightComment);

          // Both sides have the comment, check if its the same
          if (areCommentsEqual(leftComment, rightComment)) {
            // Same comment on both sides
            return Optional.empty();
          } else {
            // The comment differs between the sides
            return Optional.of(
                new ReviewCommentDifferenceDescriptor(leftMarkerId, rightMarkerId,
                    DifferenceDescriptorType.COMMENTS_DIFFER));
          }
        }
      }
    }
  }

  /**
   * Check if two comments are the same.
   *
   * @param leftComment  The left comment.
   * @param rightComment The right comment.
   * @return true if the highlights represent the same comments, i.e.
   * they have the same properties, with ids ignored
   */
  private boolean areCommentsEqual(AuthorPersistentHighlight leftComment,
                                   AuthorPersistentHighlight rightComment) {
    LinkedHashMap<String, String> leftCommentProps = leftComment.getClonedProperties();
    LinkedHashMap<String, String> rightCommentProps = rightComment.getClonedProperties();

    // The keys id, parentID and mid are dropped so comments that differ only in them compare
    // equal.
    leftCommentProps.remove("id");
    leftCommentProps.remove("parentID");
    leftCommentProps.remove("mid");

    rightCommentProps.remove("id");
    rightCommentProps.remove("parentID");
    rightCommentProps.remove("mid");

    // Map equality ignores insertion order, so the same properties in a different order still
    // match.
    return leftCommentProps.equals(rightCommentProps);
  }

  /**
   * Get an id for a comment, based on its properties.
   *
   * @param comment  The comment.
   *
   * @return An id / hash for the comment, based on author and timestamp.
   */
  private long getTrackableId(AuthorPersistentHighlight comment) {
    // Objects.hash returns an int, widened here to long. Null properties are accepted. Comments
    // with the same timestamp and author always get the same id.
    return Objects.hash(comment.getProperty("timestamp"), comment.getProperty("author"));
  }

  /**
   * Get review comments in an interval.
   * 
   * @param adm    Editor model.
   * @param start  Starting offset, inclusive
   * @param endExclusive Last offset, exclusive.
   * 
   * @return the list of review comments in that interval.
   */
  private List<AuthorPersistentHighlight> getReviewCommentsAt(AuthorDocumentModel adm,
      long start, long endExclusive) {
    // Only comments lying wholly inside the interval are kept. The start must be at or after start
    // and the end strictly before endExclusive, so a comment crossing either bound is left out.
    List<AuthorPersistentHighlight> result = adm.getReviewController().getAllHighlights().stream()
        .filter(h -> h.getType() == AuthorPersistentHighlight.PersistentHighlightType.COMMENT)
        .filter(h -> h.getStartOffset() >= start)
        .filter(h -> h.getEndOffset() < endExclusive)
        .collect(Collectors.toList());

    return result;
  }

  /** Longest Common Subsequence.
  *
   * @param aIds    First collection of ids.
   * @param bIds    Second collection of ids.

  * @return the positions in a and b of the elements of the longest common subsequence
  */
  static List<CommonPosition> lcs(List<Long> aIds, List<Long> bIds) {
    // Classic dynamic-programming table with O(m*n) time and memory. Empty input on either side
    // returns an empty list. Repeated ids are allowed and are matched at most once each.
    int m = aIds.size();
    int n = bIds.size();

    // dp[i][j] is going to store the length of LCS of a[0..i-1] and b[0..j-1]
    int[][] dp = new int[m+1][n+1];

    for (int i = 1; i <= m; i++) {
      for (int j = 1; j <= n; j++) {
        if (aIds.get(i - 1).equals(bIds.get(j - 1))) {
          dp[i][j] = dp[i-1][j-1] + 1;
        } else {
          dp[i][j] = Math.max(dp[i-1][j], dp[i][j-1]);
        }
      }
    }

    List<CommonPosition> result = new ArrayList<>();
    // Backtrack from the end, prepending matches so the result is in ascending order on both
    // sides. Example: a=[1,2,3], b=[2,3,4] gives [(1,0),(2,1)].
    int i = m, j = n;
    while (i > 0 && j > 0) {
      if (aIds.get(i - 1).equals(bIds.get(j - 1))) {
        result.add(0, new CommonPosition(i-1, j-1));
        i--; j--;
      } else {
        // On a tie, j is decremented, which fixes which of several equally long subsequences is
        // returned.
        if (dp[i - 1][j] > dp[i][j - 1]) {
          i--;
        } else {
          j--;
        }
      }
    }

    return result;
  }
}
