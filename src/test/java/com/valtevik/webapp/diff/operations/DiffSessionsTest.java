/*
 * Opens a left and a right document through the host's sessions and checks what the plug-in does
 * with them. It covers the diff pseudo-class and editing-context attribute, which appear on
 * compared documents and not on a plain one, and the tracking of open documents until they close.
 * It also covers the refusal of the XML compare by both the servlet and the operation, the link
 * from the right document to the left, and the loading of a base document. A new pair is opened
 * before each test.
 */
package com.valtevik.webapp.diff.operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.valtevik.webapp.diff.ComparedDocuments;
import com.valtevik.webapp.diff.DiffDocumentsLinker;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.standin.XmlDocument;

/**
 * Documents opened through the host's sessions, with the plug-in's
 * extensions started from plugin.xml.
 */
public class DiffSessionsTest {

  private static final ObjectMapper MAPPER = new ObjectMapper();

  private ComparedDocuments docs;

  @Before
  public void open() throws Exception {
    // Each test gets its own host and pair; the two texts differ only in the paragraph text.
    docs = new ComparedDocuments("<doc><p>left</p></doc>", "<doc><p>right</p></doc>");
  }

  @Test
  public void comparedDocumentsAreMarkedAndTracked() throws Exception {
    for (AuthorDocumentModel model : new AuthorDocumentModel[] {docs.left, docs.right}) {
      XmlDocument document = model.getAuthorDocumentController();
      // Both compared roots carry the diff pseudo-class, and hide.filtered.content is the string
      // false in both editing contexts.
      assertTrue(document.getPseudoClasses(document.getAuthorDocumentNode().getRootElement()).contains("diff"));
      assertEquals("false", model.getEditingContext().getAttribute("hide.filtered.content"));
    }
    // This document is opened with no diffUrl and no parent session; its root has no
    // pseudo-classes at all.
    String plainId = docs.host.openDocument(ComparedDocuments.url("<doc/>"), Map.of(), null);
    XmlDocument plain = docs.host.getDocument(plainId).getAuthorDocumentController();
    assertTrue(plain.getPseudoClasses(plain.getAuthorDocumentNode().getRootElement()).isEmpty());

    // The store maps session ids to the very model objects; closing the right session drops only
    // the right entry.
    DiffDocumentsStore store = docs.host.getPluginContext(DiffDocumentsStore.class);
    assertSame(docs.left, store.getDocument(docs.leftId));
    assertSame(docs.right, store.getDocument(docs.rightId));
    docs.host.closeDocument(docs.rightId);
    assertNull(store.getDocument(docs.rightId));
    assertSame(docs.left, store.getDocument(docs.leftId));
  }

  @Test
  public void xmlCompareIsRefusedAsNotLicensed() throws Exception {
    // GET compute-diffs with the left session id answers success false with the licence message.
    JsonNode servlet = MAPPER.readTree(
        docs.host.request("GET", "compute-diffs", Map.of("docId", docs.leftId), ""));
    assertFalse(servlet.get("success").asBoolean());
    assertEquals("The XML (Author) compare is not licensed.", servlet.get("message").asText());

    JsonNode operation = MAPPER.readTree(docs.host.runOperation(docs.leftId,
        ComputeDiffsOperation.class.getName(), Map.of()));
    // The operation returns the same JSON. The two are compared as trees, so field order and
    // spacing do not matter.
    assertEquals(servlet, operation);
  }

  @Test
  public void rightDocumentIsLinkedToTheLeft() throws Exception {
    // The linker started from the left model finds the right model object itself.
    assertSame(docs.right, new DiffDocumentsLinker(docs.left).getPair());
    try {
      // The left session was opened without a parent session id, so running
      // SetRightDocContextOperation on it throws.
      docs.host.runOperation(docs.leftId, SetRightDocContextOperation.class.getName(), Map.of());
      fail("The left document has no parent context.");
    } catch (AuthorOperationException e) {
      assertEquals("Parent editing context not found.", e.getMessage());
    }
  }

  @Test
  public void baseIsLoadedFromItsUrlOrMarkedAsFailed() throws Exception {
    String getBase = GetBaseDocContentOperation.class.getName();
    // Before any base is set, the content operation returns null.
    assertNull(docs.host.runOperation(docs.leftId, getBase, Map.of()));

    String baseUrl = ComparedDocuments.url("<doc><p>base &amp; more</p></doc>");
    // With a URL that loads, the base exists and is not marked failed. Its content comes back with
    // an XML declaration line in front and the escaped ampersand kept.
    docs.host.runOperation(docs.leftId, SetBaseDocOperation.class.getName(), Map.of("diffBaseUrl", baseUrl));
    assertFalse(new DiffDocumentsLinker(docs.left).getBase().get().isLoadFailed());
    assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<doc><p>base &amp; more</p></doc>",
        docs.host.runOperation(docs.leftId, getBase, Map.of()));

    // Setting a URL to a missing file keeps a base object but marks it failed, and the content
    // operation returns null again.
    docs.host.runOperation(docs.leftId, SetBaseDocOperation.class.getName(),
        Map.of("diffBaseUrl", baseUrl + ".missing"));
    assertTrue(new DiffDocumentsLinker(docs.left).getBase().get().isLoadFailed());
    assertNull(docs.host.runOperation(docs.leftId, getBase, Map.of()));
  }
}
