/*
 * Computes models from hand-placed differences and checks how they are grouped into parent diffs.
 * It checks the interval offsets on each side, each child's id, the description kind and node ids
 * the client reads, the special case of inline text, and the default sort order of parents. The
 * parent helper turns one side's descriptors into JSON and picks one entry of parentDiffs, so the
 * assertions see the fields the client gets.
 */
package com.valtevik.webapp.diff.parent;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webapp.diff.ComparedDocuments;
import com.valtevik.webapp.diff.model.DiffInterval;
import com.valtevik.webapp.diff.model.ParentDiffInterval;
import com.valtevik.webapp.diff.parent.diffs.BlockParentDiff;
import com.valtevik.webapp.diff.parent.diffs.ParentDiff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import ro.dalvetec.diff.api.Difference;
import ro.dalvetec.diff.api.DifferenceType;
import ro.dalvetec.diff.merge.api.IntervalsPair;

/**
 * Behind the licence check: the parent diffs, second-level diffs and descriptors that the
 * plug-in builds from the differences a licensed engine reports.
 */
public class ParentDiffsTest {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  /**
   * @return The descriptor of a parent diff on one side, as the client gets it.
   */
  private static JsonNode parent(ComparedDocuments docs, boolean left, int index) {
    // Field names are those of the Jackson-serialised form, not the getter names.
    return MAPPER.valueToTree(left ? docs.leftDiffs : docs.rightDiffs).get("parentDiffs").get(index);
  }

  @Test
  public void wordInsertedInAParagraph() throws Exception {
    // Offsets: 0 document, 1 <doc>, 2 <p>, 3.. the text, then </p>, </doc>, the document end.
    ComparedDocuments docs = new ComparedDocuments(
        "<doc><p>Hello world</p></doc>", "<doc><p>Hello big world</p></doc>");
    // "big " is inserted: empty at 9 on the left, 9 to 13 on the right.
    docs.compute(null, docs.diff(9, 9, 9, 13, DifferenceType.LEFT_CHANGED));

    List<ParentDiffInterval> leftParents = docs.model.getParentDiffIntervals(IntervalsPair.Side.LEFT);
    List<ParentDiffInterval> rightParents = docs.model.getParentDiffIntervals(IntervalsPair.Side.RIGHT);
    assertEquals(1, leftParents.size());
    // The parent widens to the whole <p>. On the left it runs from 2 to 15: "Hello world" takes 11
    // offsets from 3, and the end marker sits at 14. On the right it runs from 2 to 19.
    assertEquals(2, leftParents.get(0).getStart());
    assertEquals(15, leftParents.get(0).getEnd());
    assertEquals(2, rightParents.get(0).getStart());
    assertEquals(19, rightParents.get(0).getEnd());

    // The right child keeps the difference's own offsets, 9 to 13.
    DiffInterval word = rightParents.get(0).getDiffIntervals().get(0);
    assertEquals("0.0", word.getId());
    assertEquals(9, word.getStart());
    assertEquals(13, word.getEnd());
    // The left side lists the same child id, though its interval there is empty.
    assertEquals(List.of("0.0"), docs.leftDiffs.getSecondLevelDiffIds());

    JsonNode block = parent(docs, true, 0);
    assertEquals("BLOCK", block.get("description").asText());
    assertEquals("LEFT_CHANGED", block.get("diffType").asText());
    // The block names a single node, id 1.
    assertEquals("[1]", block.get("nodesIds").toString());
    // With no comments, the only descriptor is a content change, keyed by parent 0 and child 0.0.
    assertEquals("{\"0\":{\"0.0\":[{\"type\":\"CONTENT_CHANGE\"}]}}",
        MAPPER.writeValueAsString(docs.model.getDifferencesDescriptors()));
  }

  @Test
  public void paragraphAddedBetweenTwoOthersIsEmptyOnTheLeft() throws Exception {
    ComparedDocuments docs = new ComparedDocuments(
        "<doc><p>A</p><p>C</p></doc>", "<doc><p>A</p><p>B</p><p>C</p></doc>");
    // Paragraph B is added: empty at 5 on the left, where the second <p> starts, and 5 to 8 on the
    // right.
    docs.compute(null, docs.diff(5, 5, 5, 8, DifferenceType.LEFT_CHANGED));

    JsonNode empty = parent(docs, true, 0);
    // On the left the parent is EMPTY and is placed by an anchor node and a distance, here node 0
    // and 4.
    assertEquals("EMPTY", empty.get("description").asText());
    assertEquals(0, empty.get("anchorNodeId").asInt());
    assertEquals(4, empty.get("anchorDistance").asInt());
    JsonNode added = parent(docs, false, 0);
    // On the right, the new paragraph is one block with node id 2.
    assertEquals("BLOCK", added.get("description").asText());
    assertEquals("[2]", added.get("nodesIds").toString());
  }

  @Test
  public void markerChangesAreSpecialCases() throws Exception {
    // An attribute change touches only the start marker of <p>.
    ComparedDocuments start = new ComparedDocuments(
        "<doc><p a=\"1\">x</p></doc>", "<doc><p a=\"2\">x</p></doc>");
    // Offsets 2 to 3 cover only the <p> start marker on each side.
    start.compute(null, start.diff(2, 3, 2, 3, DifferenceType.LEFT_CHANGED));
    // The kind is START_CHANGE on node 1, not a block.
    assertEquals("START_CHANGE", parent(start, true, 0).get("description").asText());
    assertEquals(1, parent(start, true, 0).get("nodeId").asInt());

    // The end marker of <b> moved after "y": it is deleted at offset 5 on the left.
    ComparedDocuments end = new ComparedDocuments(
        "<doc><p><b>x</b>y</p></doc>", "<doc><p><b>xy</b></p></doc>");
    end.compute(null, end.diff(5, 6, 5, 5, DifferenceType.LEFT_CHANGED));
    // Only an end marker differs, so the kind names the marker, on node 2.
    assertEquals("END_ADDED", parent(end, true, 0).get("description").asText());
    assertEquals(2, parent(end, true, 0).get("nodeId").asInt());

    // A renamed element changes both markers: one block.
    ComparedDocuments renamed = new ComparedDocuments(
        "<doc><p>x</p></doc>", "<doc><q>x</q></doc>");
    // One difference per marker: the start at 2 to 3 and the end at 4 to 5.
    renamed.compute(null, renamed.diff(2, 3, 2, 3, DifferenceType.LEFT_CHANGED),
        renamed.diff(4, 5, 4, 5, DifferenceType.LEFT_CHANGED));
    // The two are grouped under one BLOCK parent, while the model still counts two diffs.
    assertEquals("BLOCK", parent(renamed, true, 0).get("description").asText());
    assertEquals(2, renamed.model.getAllDiffs().size());
  }

  @Test
  public void inlineTextBetweenBlocks() throws Exception {
    ComparedDocuments docs = new ComparedDocuments(
        "<doc><sec><p>A</p>tail<p>B</p></sec></doc>", "<doc><sec><p>A</p>TAIL<p>B</p></sec></doc>");
    // "tail" sits directly in <sec> between two paragraphs, at 6 to 10 on both sides.
    docs.compute(null, docs.diff(6, 10, 6, 10, DifferenceType.LEFT_CHANGED));

    // The parent interval is the INLINE_CONTENT_BOTH special case, and both sides describe it as
    // INLINES.
    assertEquals("INLINE_CONTENT_BOTH",
        docs.model.getParentDiffIntervals(IntervalsPair.Side.LEFT).get(0).getSpecialCase().name());
    assertEquals("INLINES", parent(docs, true, 0).get("description").asText());
    assertEquals("INLINES", parent(docs, false, 0).get("description").asText());
  }

  @Test
  public void defaultOrderPutsEmptyParentsAndNullsLast() throws Exception {
    ComparedDocuments docs = new ComparedDocuments(
        "<doc><p>A</p><p>B</p></doc>", "<doc><p>a</p><p>b</p></doc>");
    // "A" at 3 to 4 and "B" at 6 to 7, each made lowercase.
    Difference first = docs.diff(3, 4, 3, 4, DifferenceType.LEFT_CHANGED);
    Difference second = docs.diff(6, 7, 6, 7, DifferenceType.LEFT_CHANGED);
    // All three parents share one SortedDifferences over the two differences.
    SortedDifferences diffs = new SortedDifferences(List.of(first, second));
    ParentDiff a = new BlockParentDiff(docs.left, docs.right, first, diffs);
    ParentDiff b = new BlockParentDiff(docs.left, docs.right, second, diffs);
    // A third parent built on the second difference then loses that child and is left empty.
    ParentDiff empty = new BlockParentDiff(docs.left, docs.right, second, diffs);
    empty.removeChildDiff(second);

    // The list is mixed and holds a null. After DEFAULT_COMPARATOR, a and b come first in that
    // order, then the empty parent, then null.
    List<ParentDiff> parents = new ArrayList<>(Arrays.asList(a, empty, null, b));
    parents.sort(ParentDiff.DEFAULT_COMPARATOR);
    assertEquals(Arrays.asList(a, b, empty, null), parents);
  }
}
