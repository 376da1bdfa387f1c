/* Stand-in of the host's API: an open document, with its editor. */
package ro.dalvetec.ecss.extensions.api.webapp;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import ro.dalvetec.ecss.css.Styles;
import ro.dalvetec.ecss.extensions.api.AuthorAccess;
import ro.dalvetec.ecss.extensions.api.AuthorDocumentController;
import ro.dalvetec.ecss.extensions.api.access.AuthorEditorAccess;
import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorHighlighter;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorPersistentHighlight;
import ro.dalvetec.ecss.extensions.api.highlights.AuthorReviewController;
import ro.dalvetec.ecss.extensions.api.node.AuthorNode;
import ro.dalvetec.exml.workspace.api.editor.WSEditor;
import ro.dalvetec.standin.StandInHighlighter;
import ro.dalvetec.standin.XmlDocument;

/**
 * An open document with its editor.
 */
public class AuthorDocumentModel implements AuthorAccess, AuthorEditorAccess, WSEditor {

  /**
   * The document.
   */
  private final XmlDocument document;

  /**
   * The URL of the document.
   */
  private final URL location;

  /**
   * The attributes of the editing session.
   */
  private final EditingSessionContext editingContext;

  /**
   * The editor's highlights.
   */
  private final AuthorHighlighter highlighter;

  /**
   * The ids of the review comments.
   */
  private final AuthorIdIndex<AuthorPersistentHighlight> markersIndexer = new AuthorIdIndex<>();

  /**
   * Constructor.
   *
   * @param document The document.
   * @param location The URL of the document.
   * @param editingContext The attributes of the editing session.
   */
  public AuthorDocumentModel(XmlDocument document, URL location, EditingSessionContext editingContext) {
    this.document = document;
    this.location = location;
    this.editingContext = editingContext;
    this.highlighter = new StandInHighlighter(document);
  }

  /**
   * @return Access to the document.
   */
  public AuthorAccess getAuthorAccess() {
    return this;
  }

  /**
   * @return The document's content and nodes.
   */
  public XmlDocument getAuthorDocumentController() {
    return document;
  }

  /**
   * @return The editor as a workspace editor.
   */
  public WSEditor getWSEditor() {
    return this;
  }

  /**
   * @return The document written back as XML.
   */
  public Reader createReader() {
    return new StringReader(document.toXml());
  }

  /**
   * @return The ids of the elements, in document order.
   */
  public AuthorIdIndex<AuthorNode> getNodeIndexer() {
    return document.getNodeIndexer();
  }

  /**
   * @return The ids of the review comments.
   */
  public AuthorIdIndex<AuthorPersistentHighlight> getMarkersIndexer() {
    return markersIndexer;
  }

  @Override
  public AuthorReviewController getReviewController() {
    return document;
  }

  @Override
  public AuthorEditorAccess getEditorAccess() {
    return this;
  }

  @Override
  public AuthorDocumentController getDocumentController() {
    return document;
  }

  @Override
  public Styles getStyles(AuthorNode node) {
    return document.getStyles(node);
  }

  @Override
  public EditingSessionContext getEditingContext() {
    return editingContext;
  }

  @Override
  public AuthorHighlighter getHighlighter() {
    return highlighter;
  }

  @Override
  public URL getEditorLocation() {
    return location;
  }

  @Override
  public InputStream createContentInputStream() {
    return new ByteArrayInputStream(document.toXml().getBytes(StandardCharsets.UTF_8));
  }
}
