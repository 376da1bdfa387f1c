/* Stand-in of the host's compare API. */
package ro.dalvetec.diff.api;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import ro.dalvetec.diff.factory.CannotHandleException;

/**
 * Compares texts.
 */
public interface DifferencePerformer {

  /**
   * Compares a left and a right text, relative to a base.
   *
   * @param left The left text.
   * @param right The right text.
   * @param base The base text.
   * @param leftSystemId The system ID of the left text, may be null.
   * @param rightSystemId The system ID of the right text, may be null.
   * @param baseSystemId The system ID of the base text, may be null.
   * @param contentType The content type of the texts.
   * @param options The options.
   * @param listener Hears of the progress, may be null.
   * @return The differences, each a parent of its smaller differences.
   * @throws DiffException When the compare fails.
   * @throws IOException When a text can't be read.
   * @throws CannotHandleException When the content type can't be compared.
   */
  List<Difference> performDiff(Reader left, Reader right, Reader base,
      String leftSystemId, String rightSystemId, String baseSystemId,
      String contentType, DiffOptions options, DiffProgressListener listener)
      throws DiffException, IOException, CannotHandleException;
}
