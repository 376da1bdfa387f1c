/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api.highlights;

import java.util.LinkedHashMap;

/**
 * A highlight saved in the document, such as a review comment.
 */
public interface AuthorPersistentHighlight {

  /**
   * The kinds of saved highlights.
   */
  enum PersistentHighlightType {
    /** A review comment. */
    COMMENT
  }

  /**
   * @return The kind of highlight.
   */
  PersistentHighlightType getType();

  /**
   * @return The start offset.
   */
  int getStartOffset();

  /**
   * @return The end offset, inclusive.
   */
  int getEndOffset();

  /**
   * @return A copy of the properties.
   */
  LinkedHashMap<String, String> getClonedProperties();

  /**
   * @param name The property name.
   * @return The property's value, or null.
   */
  String getProperty(String name);
}
