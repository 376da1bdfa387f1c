/*
 * Copies differences from the right document into the left by running CopyDiffOperation in the
 * left session. It checks the left XML as written back and the JSON answer: the right highlight
 * ids to drop and the descriptors left on each side. Most tests compute and show both sides first,
 * because a copy is refused when the model was only computed. The copy-all operations are checked
 * for their licence answer and for the left content after they run.
 */
package com.valtevik.webapp.diff.operations.copy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webapp.diff.ComparedDocuments;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.webapp.WebappAuthorDocumentFactory;

/**
 * Behind the licence check: copying shown differences from right to left.
 */
public class CopyOperationsTest {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * The JSON that both copy-all operations return in these tests.
   */
  private static final String NOT_LICENSED =
      "{\"success\":false,\"message\":\"The XML (Author) compare is not licensed.\"}";

  // Left: 2 <p>, 3.. "Hello world", 14 </p>, 15 <p>, 16.. "one two", 23 </p>.
  private static final String LEFT = "<doc><p>Hello world</p><p>one two</p></doc>";

  // Right: 2 <p>, 3.. "Hello big world", 18 </p>, 19 <p>, 20.. "one 2", 25 </p>.
  private static final String RIGHT = "<doc><p>Hello big world</p><p>one 2</p></doc>";

  /**
   * The two documents with a word inserted in the first paragraph and one changed in the second,
   * computed and shown on both sides.
   */
  private static ComparedDocuments shown(DifferenceType first, DifferenceType second) throws Exception {
    // The base is a third model loaded from the left text. The first difference inserts "big ":
    // empty at 9 on the left, 9 to 13 on the right. The second turns "two" at 20 to 23 into "2" at
    // 24 to 25.
    ComparedDocuments docs = new ComparedDocuments(LEFT, RIGHT);
    docs.compute(WebappAuthorDocumentFactory.createAuthorDocumentInfo(ComparedDocuments.url(LEFT), Map.of()),
        docs.diff(9, 9, 9, 13, first), docs.diff(20, 23, 24, 25, second));
    // Both sides are shown, so the copy finds a shown model and highlights on each side.
    docs.show(docs.leftId, false);
    docs.show(docs.rightId, false);
    return docs;
  }

  private static String copy(ComparedDocuments docs, String diffId) throws Exception {
    // The diff id names either a second-level diff such as 0.0 or a parent such as 0.
    return docs.host.runOperation(docs.leftId, CopyDiffOperation.class.getName(), Map.of("diffId", diffId));
  }

  @Test
  public void copyOneDifference() throws Exception {
    ComparedDocuments docs = shown(DifferenceType.LEFT_CHANGED, DifferenceType.LEFT_CHANGED);
    // The id of the right highlight over "big ", which the answer is expected to return.
    String rightHighlight = docs.right.getHighlighter().getHighlights()[0].getId();

    // Copying 0.0 puts "big " into the left's first paragraph.
    JsonNode response = MAPPER.readTree(copy(docs, "0.0"));
    assertEquals("<doc><p>Hello big world</p><p>one two</p></doc>", ComparedDocuments.xml(docs.left));
    // The answer drops that right highlight and keeps only 1.0, under its single parent, on both
    // sides.
    assertEquals("[\"" + rightHighlight + "\"]", response.get("rightHighlightIdsToRemove").toString());
    assertEquals("[\"1.0\"]", response.get("leftDiffsDescriptors").get("secondLevelDiffIds").toString());
    assertEquals(1, response.get("leftDiffsDescriptors").get("parentDiffs").size());
    assertEquals("[\"1.0\"]", response.get("rightDiffsDescriptors").get("secondLevelDiffIds").toString());
    // One left highlight remains, the one for the second paragraph.
    assertEquals(1, docs.left.getHighlighter().getHighlights().length);

    // The second paragraph's diff followed the insertion before it.
    copy(docs, "1.0");
    // After the second copy, the two documents are written back the same.
    assertEquals(ComparedDocuments.xml(docs.right), ComparedDocuments.xml(docs.left));
  }

  @Test
  public void copyAParentCopiesAllItsChildren() throws Exception {
    // Right: "one 2 three 4"; "two" is at 7 to 10 on the left, the paragraph ends at 16.
    ComparedDocuments docs = new ComparedDocuments(
        "<doc><p>one two three</p></doc>", "<doc><p>one 2 three 4</p></doc>");
    // Two children of one paragraph. "two" at 7 to 10 becomes "2" at 7 to 8, and " 4" is appended:
    // empty at 16 on the left, 14 to 16 on the right.
    docs.compute(null, docs.diff(7, 10, 7, 8, DifferenceType.LEFT_CHANGED),
        docs.diff(16, 16, 14, 16, DifferenceType.LEFT_CHANGED));
    docs.show(docs.leftId, false);
    docs.show(docs.rightId, false);
    // The model keeps them as two separate diffs.
    assertEquals(2, docs.model.getAllDiffs().size());

    // Copying parent id 0 applies both children at once. The answer drops two right highlights,
    // and no parent remains on the left.
    JsonNode response = MAPPER.readTree(copy(docs, "0"));
    assertEquals("<doc><p>one 2 three 4</p></doc>", ComparedDocuments.xml(docs.left));
    assertEquals(2, response.get("rightHighlightIdsToRemove").size());
    assertEquals(0, response.get("leftDiffsDescriptors").get("parentDiffs").size());
  }

  @Test
  public void copyWithoutShownModelAsksForAReload() throws Exception {
    // Computed but never shown.
    ComparedDocuments docs = new ComparedDocuments(LEFT, RIGHT);
    docs.compute(null, docs.diff(9, 9, 9, 13, DifferenceType.LEFT_CHANGED));
    try {
      copy(docs, "0.0");
      fail("No model was shown.");
    } catch (IllegalStateException e) {
      // The copy fails with this message, and the left text stays unchanged.
      assertEquals("Please reload the page.", e.getMessage());
    }
    assertEquals(LEFT, ComparedDocuments.xml(docs.left));
  }

  @Test
  public void copyAllMakesTheLeftEqualToTheRight() throws Exception {
    ComparedDocuments docs = shown(DifferenceType.LEFT_CHANGED, DifferenceType.LEFT_CHANGED);
    // CopyAllDiffsOperation returns the not-licensed JSON; the left is then compared with RIGHT as
    // written back.
    assertEquals(NOT_LICENSED,
        docs.host.runOperation(docs.leftId, CopyAllDiffsOperation.class.getName(), Map.of()));
    assertEquals(RIGHT, ComparedDocuments.xml(docs.left));
  }

  @Test
  public void copyAllNonConflictingCopiesOnlyRightChanges() throws Exception {
    // The first difference changed only on the right and the second on both sides, so a
    // non-conflicting copy takes only "big ".
    ComparedDocuments docs = shown(DifferenceType.RIGHT_CHANGED, DifferenceType.BOTH_CHANGED);
    assertEquals(NOT_LICENSED,
        docs.host.runOperation(docs.leftId, CopyAllNonConflictingDiffsOperation.class.getName(), Map.of()));
    // The left gains "big " and keeps "one two".
    assertEquals("<doc><p>Hello big world</p><p>one two</p></doc>", ComparedDocuments.xml(docs.left));
    // The copied difference's highlight was stretched over the copy.
    assertEquals("[24..26, 9..12]", Arrays.toString(Arrays.stream(docs.left.getHighlighter().getHighlights())
        .map(h -> h.getStartOffset() + ".." + h.getEndOffset()).sorted().toArray()));
  }
}
