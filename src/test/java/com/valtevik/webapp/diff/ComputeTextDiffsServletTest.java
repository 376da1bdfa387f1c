/*
 * Posts JSON bodies to the compute-text-diffs request of a newly started host, then checks the
 * status string, the parent and second-level diffs, and their offsets in each side's text. Every
 * test starts its own host from plugin.xml, so no state carries over from one test to the next.
 * Offsets in the response are character offsets into the posted strings, which is why the tests
 * compare them with substrings of the inputs.
 */
package com.valtevik.webapp.diff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.standin.StandInHost;

/**
 * POST compute-text-diffs, as the host calls it, with the host's text compare.
 */
public class ComputeTextDiffsServletTest {

  /**
   * One mapper builds the request bodies and also parses the responses.
   */
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private StandInHost host;

  @Before
  public void startHost() throws Exception {
    // Runs before each test, so every test posts to a new host.
    host = StandInHost.start(new File("plugin.xml"));
  }

  /**
   * Posts the texts to compute-text-diffs.
   */
  private JsonNode post(String left, String right, String base, boolean failedToLoadBase,
      boolean ignoreWhitespaces) throws Exception {
    // All five fields are always sent; a null base is written as a JSON null field, not left out.
    ObjectNode body = MAPPER.createObjectNode();
    body.put("leftEditorContent", left);
    body.put("rightEditorContent", right);
    body.put("baseEditorContent", base);
    body.put("failedToLoadBase", failedToLoadBase);
    body.put("ignoreWhitespaces", ignoreWhitespaces);
    // The raw response text is parsed into a tree so the tests can read its fields by name.
    return MAPPER.readTree(host.request("POST", "compute-text-diffs", Map.of(), body.toString()));
  }

  @Test
  public void equalTextsHaveNoDiff() throws Exception {
    // For identical texts, success is still true and the status is no-diff.
    JsonNode response = post("same\n", "same\n", null, false, false);
    assertTrue(response.get("success").asBoolean());
    assertEquals("no-diff", response.get("status").asText());
  }

  @Test
  public void wordChangedInOneLineGivesOneParentAndOneWordChild() throws Exception {
    // Only the second line differs, and only in its second word.
    String left = "one two\nthree four\nfive six\n";
    String right = "one two\nthree FOUR\nfive six\n";
    JsonNode response = post(left, right, null, false, false);
    assertEquals("success", response.get("status").asText());

    JsonNode leftDiffs = response.get("leftDiffsDescriptors");
    assertEquals(1, leftDiffs.get("parentDiffs").size());
    JsonNode parent = leftDiffs.get("parentDiffs").get(0);
    assertEquals("LEFT_CHANGED", parent.get("diffType").asText());
    // The parent covers the whole changed line, newline included: "one two\n" takes 8 characters,
    // so "three four\n" runs from 8 to 19.
    assertEquals("three four\n", left.substring(parent.get("startOffset").asInt(), parent.get("endOffset").asInt()));
    // The single word diff gets the id 0.0, the child of parent 0.
    assertEquals("[\"0.0\"]", leftDiffs.get("secondLevelDiffIds").toString());

    JsonNode leftWord = leftDiffs.get("secondLevelDiffs").get("0.0");
    JsonNode rightWord = response.get("rightDiffsDescriptors").get("secondLevelDiffs").get("0.0");
    // The same child id picks the word on each side: "four" at 14 to 18 on the left, after "three
    // " from 8, and "FOUR" at the same offsets on the right.
    assertEquals("four", left.substring(leftWord.get("startOffset").asInt(), leftWord.get("endOffset").asInt()));
    assertEquals("FOUR", right.substring(rightWord.get("startOffset").asInt(), rightWord.get("endOffset").asInt()));
  }

  @Test
  public void insertedLineIsBetweenLinesOnTheLeft() throws Exception {
    // Line b is inserted. On the left it has no text, so the parent is an empty interval at offset
    // 2, where line c starts, and it is flagged as between lines.
    JsonNode response = post("a\nc\n", "a\nb\nc\n", null, false, false);
    JsonNode leftParent = response.get("leftDiffsDescriptors").get("parentDiffs").get(0);
    JsonNode rightParent = response.get("rightDiffsDescriptors").get("parentDiffs").get(0);
    assertTrue(leftParent.get("isBetweenLines").asBoolean());
    assertEquals(2, leftParent.get("startOffset").asInt());
    assertEquals(2, leftParent.get("endOffset").asInt());
    // On the right the parent spans "b\n", from 2 to 4, and is not between lines.
    assertEquals(false, rightParent.get("isBetweenLines").asBoolean());
    assertEquals(4, rightParent.get("endOffset").asInt());
  }

  @Test
  public void whitespaceOnlyChangeIsNotSignificantWhenIgnored() throws Exception {
    // With whitespace ignored, "a b" against "a   b" gives no-significant-changes; the same texts
    // without the flag give success.
    JsonNode response = post("a b\nc\n", "a   b\nc\n", null, false, true);
    assertEquals("no-significant-changes", response.get("status").asText());
    assertEquals("success", post("a b\nc\n", "a   b\nc\n", null, false, false).get("status").asText());
  }

  @Test
  public void threeWayTypesComeFromTheBase() throws Exception {
    // Against the base, "first" changes only on the right and "second" changes on both sides.
    String base = "keep\nfirst\nkeep\nsecond\nkeep\n";
    String left = "keep\nfirst\nkeep\nsecond left\nkeep\n";
    String right = "keep\nfirst right\nkeep\nsecond right\nkeep\n";
    JsonNode parents = post(left, right, base, false, false).get("leftDiffsDescriptors").get("parentDiffs");
    assertEquals(2, parents.size());
    // The types are taken against the base, not between left and right: parent 0 changed only on
    // the right and parent 1 on both sides.
    assertEquals("RIGHT_CHANGED", parents.get(0).get("diffType").asText());
    assertEquals("BOTH_CHANGED", parents.get(1).get("diffType").asText());
  }

  @Test
  public void failedBaseIsReported() throws Exception {
    // The texts differ, yet the flag makes the status fail-load-base.
    assertEquals("fail-load-base", post("a\n", "b\n", null, true, false).get("status").asText());
  }
}
