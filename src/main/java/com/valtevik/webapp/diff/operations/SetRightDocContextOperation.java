/*
 * Operation run on the right-side document so DiffDocumentsLinker can pair it with its left
 * counterpart; the pairing is its only effect, so it returns an empty string.
 */
package com.valtevik.webapp.diff.operations;

import com.valtevik.webapp.diff.DiffDocumentsLinker;

import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

/**
 * Operation that links the right document to its counterpart.
 * 
 *
 */
@WebappRestSafe
public class SetRightDocContextOperation extends AuthorOperationWithResult {
  
  @Override
  public String doOperation(AuthorDocumentModel rightDocumentModel, ArgumentsMap args)
      throws AuthorOperationException {
    // The pair is set up from the right document alone; no arguments are read.
    DiffDocumentsLinker.establishPairForRightDocument(rightDocumentModel);
    return "";
  }

}
