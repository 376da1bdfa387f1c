/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

import org.xml.sax.SAXException;

import ro.dalvetec.ecss.extensions.api.access.EditingSessionContext;
import ro.dalvetec.standin.XmlDocument;

/**
 * Loads documents.
 */
public class WebappAuthorDocumentFactory {

  private WebappAuthorDocumentFactory() {
    // Static helpers only.
  }

  /**
   * Loads the document at a URL.
   *
   * @param url The URL.
   * @param sessionAttributes The attributes of the document's editing context.
   * @return The document.
   * @throws IOException When the URL can't be read.
   * @throws SAXException When the document can't be parsed.
   */
  public static AuthorDocumentModel createAuthorDocumentInfo(String url,
      Map<String, Object> sessionAttributes) throws IOException, SAXException {
    URL location = new URL(url);
    XmlDocument document;
    try (InputStream in = location.openStream()) {
      document = XmlDocument.parse(in);
    }
    EditingSessionContext context = new EditingSessionContext();
    sessionAttributes.forEach(context::setAttribute);
    return new AuthorDocumentModel(document, location, context);
  }
}
