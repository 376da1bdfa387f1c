/*
 * Builds one difference over the word "text", with or without comment markers on either side. It
 * checks the descriptor list that the model keeps for child 0.0 of parent 0, serialised as the
 * client gets it. Without a base, the kind says which side holds a comment, or that the two
 * comment texts differ. With a base, the kind follows the difference type.
 */
package com.valtevik.webapp.diff.operations.descriptors;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webapp.diff.ComparedDocuments;

import java.util.Map;

import org.junit.Test;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.WebappAuthorDocumentFactory;

/**
 * Behind the licence check: the review-comment differences of a changed paragraph.
 */
public class ReviewCommentDescriptorsTest {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * A paragraph whose word "text", offsets 8 to 12, may carry a comment.
   */
  private static String paragraph(String comment) {
    // A comment is a comment-start processing instruction before the word and a comment-end after
    // it; null leaves the paragraph plain.
    String start = comment == null ? ""
        : "<?comment-start author=\"ana\" timestamp=\"7\" comment=\"" + comment + "\"?>";
    String end = comment == null ? "" : "<?comment-end?>";
    return "<doc><p>Some " + start + "text" + end + " here</p></doc>";
  }

  /**
   * @return The descriptors of the one difference over the word, as the client gets them.
   */
  private static String describe(String leftComment, String rightComment, AuthorDocumentModel base,
      DifferenceType type) throws Exception {
    ComparedDocuments docs = new ComparedDocuments(paragraph(leftComment), paragraph(rightComment));
    // The same offsets are used on both sides, whether or not markers surround the word.
    docs.compute(base, docs.diff(8, 12, 8, 12, type));
    // Descriptors are keyed first by parent id, then by child id.
    return MAPPER.writeValueAsString(docs.model.getDifferencesDescriptors().get("0").get("0.0"));
  }

  @Test
  public void twoWayCommentDifferences() throws Exception {
    // With a comment on one side only, the side without a comment gets marker id -1.
    assertEquals("[{\"type\":\"COMMENT_ON_LEFT\",\"leftMarkerId\":0,\"rightMarkerId\":-1}]",
        describe("Check.", null, null, DifferenceType.LEFT_CHANGED));
    assertEquals("[{\"type\":\"COMMENT_ON_RIGHT\",\"leftMarkerId\":-1,\"rightMarkerId\":0}]",
        describe(null, "Check.", null, DifferenceType.LEFT_CHANGED));
    assertEquals("[{\"type\":\"COMMENTS_DIFFER\",\"leftMarkerId\":0,\"rightMarkerId\":0}]",
        describe("Check.", "Checked.", null, DifferenceType.LEFT_CHANGED));
    // Texts with the same hash code still differ.
    assertEquals("[{\"type\":\"COMMENTS_DIFFER\",\"leftMarkerId\":0,\"rightMarkerId\":0}]",
        describe("Aa", "BB", null, DifferenceType.LEFT_CHANGED));
    // Equal comments on both sides leave only a content change.
    assertEquals("[{\"type\":\"CONTENT_CHANGE\"}]",
        describe("Check.", "Check.", null, DifferenceType.LEFT_CHANGED));
  }

  @Test
  public void threeWayKindsFollowTheDiffType() throws Exception {
    // The base is the same paragraph with no comment.
    AuthorDocumentModel base = WebappAuthorDocumentFactory.createAuthorDocumentInfo(
        ComparedDocuments.url(paragraph(null)), Map.of());
    // A comment only on the left, with a left-changed difference, is added on the left.
    assertEquals("LEFT_COMMENT_ADDED",
        MAPPER.readTree(describe("Check.", null, base, DifferenceType.LEFT_CHANGED)).get(0).get("type").asText());
    assertEquals("RIGHT_COMMENT_ADDED",
        MAPPER.readTree(describe(null, "Check.", base, DifferenceType.RIGHT_CHANGED)).get(0).get("type").asText());
    // Different comments on both sides with BOTH_CHANGED give a conflict.
    assertEquals("COMMENT_CONFLICT",
        MAPPER.readTree(describe("Check.", "Checked.", base, DifferenceType.BOTH_CHANGED)).get(0).get("type").asText());
  }
}
