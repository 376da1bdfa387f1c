/*
 * Returns the full XML of the base document linked to the given left document as a string. It
 * returns null when no base is linked or the base failed to load. It gets the base data stored by
 * DiffDocumentsLinker and reads that document model through its reader.
 */
package com.valtevik.webapp.diff.operations;

import com.google.common.io.CharStreams;
import com.valtevik.webapp.diff.DiffDocumentsLinker;

import java.io.IOException;
import java.io.Reader;
import java.util.Optional;

import javax.ws.rs.InternalServerErrorException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorDocumentModel;
import ro.dalvetec.ecss.extensions.api.webapp.AuthorOperationWithResult;
import ro.dalvetec.ecss.extensions.api.webapp.WebappRestSafe;

@WebappRestSafe
public class GetBaseDocContentOperation extends AuthorOperationWithResult {

  /**
   * Logger for logging.
   */
  private static final Logger log = LoggerFactory.getLogger(GetBaseDocContentOperation.class);
  
  
  @Override
  public String doOperation(AuthorDocumentModel leftDocumentModel, ArgumentsMap args) throws AuthorOperationException {
    DiffDocumentsLinker documentsLinker = new DiffDocumentsLinker(leftDocumentModel);
    
    Optional<DiffDocumentsLinker.DiffBaseData> diffBaseDataOpt = documentsLinker.getBase();
    
    // A base marked as failed to load, which SetBaseDocOperation records when loading throws, has
    // no usable model, so it is handled the same as having no base.
    if (diffBaseDataOpt.isPresent() && !diffBaseDataOpt.get().isLoadFailed()) {
      DiffDocumentsLinker.DiffBaseData diffBaseData = diffBaseDataOpt.get();
  
      try (Reader reader = diffBaseData.getAuthorDocumentModel().createReader()) {
        // CharStreams reads the reader to its end, and the try-with-resources closes it even when
        // the read fails.
        String xmlContents = CharStreams.toString(reader);
        
        return xmlContents;
      } catch (IOException e) {
        // A read error becomes an HTTP 500 whose message does not carry the original IOException.
        throw new InternalServerErrorException("Error reading XML");
      }
    }
    
    // No base document to diff with
    return null;
  }  
  
}
