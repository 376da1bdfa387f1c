/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.webapp;

import ro.dalvetec.ecss.extensions.api.ArgumentsMap;
import ro.dalvetec.ecss.extensions.api.AuthorOperationException;

/**
 * An operation that the editor's client runs on an open document.
 */
public abstract class AuthorOperationWithResult {

  /**
   * Runs the operation.
   *
   * @param model The document of the editing session.
   * @param args The arguments.
   * @return The result for the client.
   * @throws AuthorOperationException When the operation fails.
   */
  public abstract String doOperation(AuthorDocumentModel model, ArgumentsMap args)
      throws AuthorOperationException;

  /**
   * @return The description of the operation.
   */
  public String getDescription() {
    return getClass().getSimpleName();
  }
}
