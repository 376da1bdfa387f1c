package com.valtevik.webapp.diff.operations;

import com.valtevik.webapp.diff.DiffDocumentsLinker;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

import ro.dalvetec.basic.util.URLUtil;
import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappAuthorDocumentFactory;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation that sets up the base document for the diff of the primary document from the
 * editor.
 * 
 *
 */
@WebappRestSafe
public class SetBaseDocOperation extends AuthorOperationWithResult {

  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(SetBaseDocOperation.class);
  
  /**
   * The name of the argument that contains the URL of the document that should be diff-ed.
   */
  private static final String BASE_DIFF_URL = "diffBaseUrl";
  
  /**
   * Always returns an empty string. The outcome of the load is recorded on the left document
   * through the linker, not returned.
   */
  @Override
  public String doOperation(AuthorDocumentModel leftDocumentModel, ArgumentsMap args) throws AuthorOperationException {
    String baseDiffUrl = (String) args.getArgumentValue(BASE_DIFF_URL);

    doOperationInternal(leftDocumentModel, baseDiffUrl);

    return "";
  }

  /**
   * Do the diff of the provided data.
   * 
   * @param leftDocumentModel     The left document.
   * @param baseDiffUrl      The URL of the base document.
   */
  void doOperationInternal(AuthorDocumentModel leftDocumentModel, String baseDiffUrl) {
    // Both outcomes record a base. A load that throws IOException or SAXException is stored as a
    // failed base with no model, so readers such as GetBaseDocContentOperation can tell "failed"
    // apart from "never set".
    try {
      AuthorDocumentModel baseDocument = loadBaseDocument(leftDocumentModel, baseDiffUrl);

      new DiffDocumentsLinker(leftDocumentModel).setBase(new DiffDocumentsLinker.DiffBaseData(baseDocument, false));
    } catch (IOException | SAXException e) {
      log.info("fail to load base document for diff {}", baseDiffUrl, e);
      new DiffDocumentsLinker(leftDocumentModel).setBase(new DiffDocumentsLinker.DiffBaseData(null, true));
    }
  }

  /**
   * Opens the base URL with authentication info taken from the left document's editor location,
   * and with "previewMode" set to "true". A malformed URL throws MalformedURLException, an
   * IOException, so it ends in the failed-base branch.
   */
  private AuthorDocumentModel loadBaseDocument(AuthorDocumentModel leftDocumentModel, String base)
      throws IOException, SAXException {
    URL baseUrl = new URL(base);
    String rightEditorUrl = leftDocumentModel.getAuthorAccess().getEditorAccess().getEditorLocation().toExternalForm();
    baseUrl = URLUtil.addAuthenticationInfo(new URL(rightEditorUrl), baseUrl);
    HashMap<String, Object> sessionAttributes = new HashMap<>();
    sessionAttributes.put("previewMode", "true");
    String externalForm = baseUrl.toExternalForm();
    AuthorDocumentModel baseDocumentModel = WebappAuthorDocumentFactory.createAuthorDocumentInfo(externalForm, sessionAttributes);
    return baseDocumentModel;
  }

}
