/* Stand-in of the host's API. */
package ro.dalvetec.exml.workspace.api.editor;

import java.io.IOException;
import java.io.InputStream;

/**
 * An editor of the workspace.
 */
public interface WSEditor {

  /**
   * @return The document written back, in its encoding.
   * @throws IOException When the document can't be written.
   */
  InputStream createContentInputStream() throws IOException;
}
