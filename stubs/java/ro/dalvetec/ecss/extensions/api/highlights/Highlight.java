/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.highlights;

/**
 * A highlight of an editor.
 */
public interface Highlight {

  /**
   * @return The data kept with the highlight.
   */
  Object getAdditionalData();

  /**
   * @return The start offset.
   */
  int getStartOffset();

  /**
   * @return The end offset, inclusive.
   */
  int getEndOffset();

  /**
   * @return The highlight's id.
   */
  String getId();
}
