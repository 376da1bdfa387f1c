/*
 * Runs ShowDiffsOperation on a pair in which the left paragraph "one two" became "one 2", with one
 * LEFT_CHANGED difference over the second word. It checks the highlight data and offsets on each
 * side and the diff-inside pseudo-class on the elements around the change. It also checks that the
 * temporary model becomes the shown model, when a second show replaces the highlights, and the
 * staleDoc answer after an edit made once the model was built. A new pair is computed before each
 * test.
 */
package com.valtevik.webapp.diff.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.valtevik.webapp.diff.ComparedDocuments;
import com.valtevik.webapp.diff.model.DiffModelStorage;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.ecss.extensions.api.highlights.Highlight;
import ro.dalvetec.ecss.extensions.api.node.AuthorElement;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.standin.XmlDocument;

/**
 * Behind the licence check: ShowDiffsOperation on both documents.
 */
public class ShowDiffsOperationTest {

  private ComparedDocuments docs;

  @Before
  public void compute() throws Exception {
    // Left: 2 <sec>, 3 <p>, 4.. "one two", 11 </p>, 12 <p>, 13.. "three", 18 </p>, 19 </sec>.
    docs = new ComparedDocuments("<doc><sec><p>one two</p><p>three</p></sec><p>last</p></doc>",
        "<doc><sec><p>one 2</p><p>three</p></sec><p>last</p></doc>");
    // The difference covers "two" at 8 to 11 on the left and "2" at 8 to 9 on the right, with no
    // base.
    docs.compute(null, docs.diff(8, 11, 8, 9, DifferenceType.LEFT_CHANGED));
  }

  private static List<Highlight> highlights(AuthorDocumentModel model) {
    // Wraps the highlighter's array as a list, keeping its order.
    return Arrays.asList(model.getHighlighter().getHighlights());
  }

  /**
   * @param path The indexes of the child elements from the root to the element.
   * @return Whether the element has the diff-inside pseudo-class.
   */
  private static boolean diffInside(AuthorDocumentModel model, int... path) {
    XmlDocument document = model.getAuthorDocumentController();
    AuthorElement element = document.getAuthorDocumentNode().getRootElement();
    // Walks down from the root by content-node index. Each step casts, so a path that reaches a
    // text node throws ClassCastException.
    for (int index : path) {
      element = (AuthorElement) element.getContentNodes().get(index);
    }
    return document.getPseudoClasses(element).contains("diff-inside");
  }

  @Test
  public void highlightsAndPseudoClassesOnBothSides() throws Exception {
    // Each side is shown in its own session, and each answers a plain success.
    assertEquals("{\"success\":true}", docs.show(docs.leftId, false));
    assertEquals("{\"success\":true}", docs.show(docs.rightId, false));

    Highlight left = highlights(docs.left).get(0);
    // The highlight carries the class, the type, the child id and the parent id that the client
    // reads.
    assertEquals(Map.of("class", "diff", "diff-type", "LEFT_CHANGED", "diff-id", "0.0", "diff-parent", "0"),
        left.getAdditionalData());
    // It spans 8 to 10, one less than the difference's end of 11. On the right the end is 8, one
    // less than 9.
    assertEquals(8, left.getStartOffset());
    assertEquals(10, left.getEndOffset());
    assertEquals(8, highlights(docs.right).get(0).getEndOffset());

    // The paragraph holding the diff and its ancestors, not its sibling nor the last paragraph.
    assertEquals(List.of(true, true, true, false, false), List.of(diffInside(docs.left),
        diffInside(docs.left, 0), diffInside(docs.left, 0, 0), diffInside(docs.left, 0, 1), diffInside(docs.left, 1)));
    // On the right, the changed paragraph at path 0, 0 is marked as well.
    assertTrue(diffInside(docs.right, 0, 0));

    // After the show, the stored model is the computed object itself and the temporary slot is
    // empty.
    assertSame(docs.model, new DiffModelStorage(docs.left).getDiffModel());
    assertNull(new DiffModelStorage(docs.left).getTempDiffModel());
  }

  @Test
  public void pseudoClassOnElementsInsideADiff() throws Exception {
    // The right side gains a whole <sec> after the first paragraph: offsets 5 to 10 on the right,
    // and an empty point at 5, the </doc> marker, on the left.
    ComparedDocuments added = new ComparedDocuments("<doc><p>a</p></doc>",
        "<doc><p>a</p><sec><p>b</p></sec></doc>");
    added.compute(null, added.diff(5, 5, 5, 10, DifferenceType.LEFT_CHANGED));
    assertEquals("{\"success\":true}", added.show(added.rightId, false));
    // The added <sec> and the paragraph inside it are marked; the unchanged first paragraph is
    // not.
    assertTrue(diffInside(added.right, 1));
    assertTrue(diffInside(added.right, 1, 0));
    assertEquals(false, diffInside(added.right, 0));
  }

  @Test
  public void refreshReplacesTheHighlights() throws Exception {
    docs.show(docs.leftId, false);
    // The id of the highlight made by the first show.
    String shown = highlights(docs.left).get(0).getId();

    // Storing the model again as temporary lets show run a second time. Without refreshHighlights,
    // the existing highlight stays under the same id.
    new DiffModelStorage(docs.left).storeTempDiffModel(docs.model);
    docs.show(docs.leftId, false);
    assertEquals(shown, highlights(docs.left).get(0).getId());

    new DiffModelStorage(docs.left).storeTempDiffModel(docs.model);
    // With refreshHighlights the old highlight is replaced: there is still one, but under a new
    // id.
    docs.show(docs.leftId, true);
    assertEquals(1, highlights(docs.left).size());
    assertNotEquals(shown, highlights(docs.left).get(0).getId());
  }

  @Test
  public void editedDocumentIsStale() throws Exception {
    XmlDocument left = docs.left.getAuthorDocumentController();
    // After the model was computed, replaces "one" at left 4 to 7 with the right's "three" at 11
    // to 16.
    left.replace(4, 7, docs.right.getAuthorDocumentController(), 11, 16);
    // Both sessions answer success false with staleDoc, the right one as well, though only the
    // left was edited.
    assertEquals("{\"success\":false,\"staleDoc\":true}", docs.show(docs.leftId, false));
    assertEquals("{\"success\":false,\"staleDoc\":true}", docs.show(docs.rightId, false));
    // No highlights were added to the left.
    assertEquals(List.of(), highlights(docs.left).stream().map(Highlight::getId).collect(Collectors.toList()));
  }
}
