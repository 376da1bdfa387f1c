/* Stand-in of the host's API. */
package ro.dalvetec.ecss.extensions.api;

/**
 * An interval of a document's content, end exclusive.
 */
public class ContentInterval {

  /**
   * The start offset.
   */
  private final int start;

  /**
   * The end offset, exclusive.
   */
  private final int end;

  /**
   * Constructor.
   *
   * @param start The start offset.
   * @param end The end offset, exclusive.
   */
  public ContentInterval(int start, int end) {
    this.start = start;
    this.end = end;
  }

  /**
   * @return The start offset.
   */
  public int getStartOffset() {
    return start;
  }

  /**
   * @return The end offset, exclusive.
   */
  public int getEndOffset() {
    return end;
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof ContentInterval
        && ((ContentInterval) obj).start == start && ((ContentInterval) obj).end == end;
  }

  @Override
  public int hashCode() {
    return 31 * start + end;
  }
}
